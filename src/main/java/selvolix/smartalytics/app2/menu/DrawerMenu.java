/*
 * Builds a start-side navigation drawer from a list of options and reports taps to a listener.
 * show must run before any method that touches the drawer: it stores the activity, drawer and
 * listener, wires the menu button, refills the options group by inflating each option, and locks
 * the drawer closed. Two maps link each inflated view to its option and back, so a click resolves
 * to an option and the selected option resolves to the view to highlight.
 */
package selvolix.smartalytics.app2.menu;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation drawer listing the menu options and highlighting the selected one.
 */
public class DrawerMenu extends ViewWrapper implements View.OnClickListener {

    /**
     * Both maps are cleared and refilled together in show, so each stays the inverse of the other.
     */
    protected Map<View, MenuOptionBase> viewToOption = new HashMap<>();
    protected Map<MenuOptionBase, View> optionToView = new HashMap<>();
    protected View menuButton;
    protected MenuOptionBase selected;
    protected Consumer<MenuOptionBase> listener;
    private BaseActivity activity;
    protected ViewGroup optionsGroup;
    protected DrawerLayout drawer;
    private int selectedColor;
    private List<? extends MenuOptionBase<?,?>> options;

    public DrawerMenu(List<? extends MenuOptionBase<?,?>> options) {
        this.options = options;
    }

    public void show(BaseActivity activity, DrawerLayout drawer, Consumer<MenuOptionBase> listener) {
        // Clearing first lets show be called again without keeping views from an earlier
        // inflation.
        viewToOption.clear();
        optionToView.clear();
        this.activity = activity;
        this.drawer = drawer;
        this.listener = listener;
        menuButton = drawer.findViewById(ResIds.menu_group);
        menuButton.setOnClickListener(this);
        // The menu button becomes the view this ViewWrapper wraps.
        view = menuButton;
        optionsGroup = drawer.findViewById(ResIds.options_group);
        optionsGroup.removeAllViews();
        addOptions(options);
        // Locked closed, the drawer cannot be swiped open, but openDrawer and toggleDrawer still
        // open it from code.
        this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    @Override
    public void onClick(View view) {
        // A tap on the menu button finds no option and only closes the drawer; an option tap
        // updates selected and notifies the listener before closing, without changing any
        // highlight.
        MenuOptionBase opt = viewToOption.get(view);
        if (opt != null) {
            selected = opt;
            listener.accept(opt);
        }
        drawer.closeDrawer(Gravity.START);
    }

    public void closeDrawer() {
        drawer.closeDrawer(Gravity.START);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    @Nullable
    public View getSelectedView() {
        return selected != null ? optionToView.get(selected) : null;
    }

    public void openDrawer() {
        Analytics2.trackName("view_left_menu");
        drawer.openDrawer(Gravity.START);
    }


    public void toggleDrawer() {
        if (drawer.isDrawerOpen(Gravity.START))
            closeDrawer();
        else openDrawer();
    }

    protected void addOptions(List<? extends MenuOptionBase<?,?>> options) {
        for(MenuOptionBase option : options) {
            View view = option.inflate(activity);
            optionsGroup.getChildCount();
            optionsGroup.addView(view);
            view.setOnClickListener(this);
            viewToOption.put(view, option);
            optionToView.put(option, view);
        }
    }

    /**
     * Resets the previous highlight to transparent, then paints the new view with selectedColor,
     * which holds the int default until setSelectedColor is called. Options that show did not
     * inflate are ignored.
     */
    public void select(@NonNull MenuOptionBase option) {
        View view2 = optionToView.get(option);
        if (view2 != null) {
            View selectedView = getSelectedView();
            if (selectedView != null)
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            view2.setBackgroundColor(selectedColor);
            selected = option;
        }
    }
}
