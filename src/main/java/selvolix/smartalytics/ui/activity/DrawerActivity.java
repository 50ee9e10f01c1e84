/*
 * Hosts a subclass's screen inside a shared wrapper layout and wires a navigation drawer whose
 * entries come from the static screenRegistry. Subclasses call setContentWithView or
 * setContentWithLayout. These inflate the wrapper, place the content in the root group, and then
 * build or reuse the single static DrawerMenu. onStart reattaches that shared menu when another
 * activity last held it. The drawer reports slides back here so the content moves with it, and a
 * tapped entry reaches handleMessage, which runs its launcher.
 */
package selvolix.smartalytics.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import selvolix.smartalytics.app2.AnimIds;
import selvolix.smartalytics.app2.IntegerRes;
import selvolix.smartalytics.app2.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.launch.ActivityLauncher;
import selvolix.smartalytics.ui.list.ViewItemSource;
import selvolix.smartalytics.app2.menu.DrawerMenu;
import selvolix.smartalytics.app2.menu.MenuOptionBase;

import java.util.List;

public class DrawerActivity extends BaseActivity implements DrawerLayout.DrawerListener {

    /**
     * Shared by every drawer activity; while it is null, setupNavigation builds no menu at all.
     */
    public static ViewItemSource<?, Class<?>> screenRegistry;

    protected ViewGroup rootGroup;

    /**
     * One menu instance serves all drawer activities. It is created on the first setup with a
     * non-empty item list and reused afterwards, so the activity it is attached to has to be
     * refreshed as screens change.
     */
    protected static DrawerMenu navigationHelper;

    /**
     * Does nothing without a registry or with a null or empty item list. Otherwise it creates the
     * shared menu only once, but reapplies the accent colour and reattaches the drawer on every
     * call.
     */
    protected void setupNavigation() {

        if (screenRegistry == null) { return; }

        List<? extends MenuOptionBase<?, Class<?>>> navigationItems = screenRegistry.getItems();

        if (navigationItems != null && !navigationItems.isEmpty()) {

            if (navigationHelper == null) {

                navigationHelper = new DrawerMenu(navigationItems);

                int delayMs =  getResources().getInteger(IntegerRes.activity_transition_duration)
                               / 2;
            }

            navigationHelper.setSelectedColor(screenRegistry.getAccentColor());

            attachDrawer(navigationItems);
        }
    }

    /**
     * Needs a view with the drawer id in the current layout, so it only works after the content is
     * set; without that view the whole call is skipped.
     */
    void attachDrawer(List<? extends MenuOptionBase<?, Class<?>>> navigationItems) {

        DrawerLayout drawer = findViewById(ResIds.activity_drawer);

        if (drawer != null) {

            drawer.addDrawerListener(this);

            navigationHelper.show(this, drawer, this::handleMessage);

            // Mark the menu entry that belongs to this activity
            for (MenuOptionBase item : navigationItems) {
                // Only the first entry whose data class equals this exact class is selected; a
                // subclass of a listed class matches no entry.
                if (getClass().equals(item.getDataClass())) {
                    navigationHelper.select(item);
                    break;
                }
            }
        }
    }

    protected void setContentWithView(@NonNull View rootLayout) {

        // The wrapper must be set first because both the root group and the drawer are looked up
        // inside it.
        setContentView(View.inflate(this, LayoutIds.menu_main, null));

        rootGroup = findViewById(ResIds.activity_root_group);
        rootGroup.addView(rootLayout, ViewFactory.createLayoutParams());

        // Navigation comes last so that attachDrawer can find the drawer in the layout just
        // inflated.
        setupNavigation();
    }

    protected void setContentWithLayout(@LayoutRes int layoutID) {

        setContentView(View.inflate(this, LayoutIds.menu_main, null));

        rootGroup = findViewById(ResIds.activity_root_group);
        // Same flow as setContentWithView, except that the content is inflated from a layout id
        // without a parent.
        rootGroup.addView(View.inflate(this, layoutID, null), ViewFactory.createLayoutParams());

        setupNavigation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstance) {

        super.onCreate(savedInstance);

        // Applies the enter and exit animations to the transition into this activity.
        overridePendingTransition(AnimIds.activity_enter, AnimIds.activity_exit);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The menu is static and outlives this activity, so its drawer is closed as this activity
        // is destroyed.
        if (navigationHelper != null) { navigationHelper.closeDrawer(); }
    }

    @Override
    protected void onStart() {

        super.onStart();

        // A shared menu last shown by another activity is reattached here. If no menu exists yet,
        // a full setup is tried, which covers a registry that was filled after the content was
        // set.
        if (navigationHelper != null) {

            if (navigationHelper.getActivity() != this) {
                attachDrawer(screenRegistry.getItems());
            }

        } else {
             setupNavigation();
        }
    }

    public void openMenuWhenClicking(View clickTarget) {

        if (navigationHelper != null) {
            clickTarget.setOnClickListener((vw) -> { navigationHelper.toggleDrawer(); });
        }
    }

    @Override
    protected void setTopBarTitle(String title, int bgColor, int titleColor) {

        super.setTopBarTitle(title, bgColor, titleColor);
        // The menu button is wired again after each title change. If the menu does not exist yet,
        // the button gets no listener.
        openMenuWhenClicking(topBar.getMenuButton());
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Move the content together with the sliding drawer
        float moveFactor = (drawerView.getWidth() * slideOffset);
        // For example, a 300 px wide drawer at offset 0.5 shifts the content 150 px, and offset 0
        // puts it back in place.
        rootGroup.setTranslationX(moveFactor);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Passed to the menu as its callback and called with the tapped entry.
     */
    public void handleMessage(MenuOptionBase message) {

        Object payload = message.getData();

        if (payload instanceof ActivityLauncher) {
            ActivityLauncher launcher = (ActivityLauncher) payload;
            // Entries whose data is not an ActivityLauncher do nothing when tapped.
            launcher.accept(this);
        }
    }
}
