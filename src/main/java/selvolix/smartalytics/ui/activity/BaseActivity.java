package selvolix.smartalytics.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.action.PermissionAction;
import selvolix.smartalytics.app.AppInitializer;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.app2.events.Checklist;
import selvolix.smartalytics.app2.events.IntentEvent;
import selvolix.smartalytics.app2.events.TypedEvent;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.cards2.OverlayStack;
import selvolix.smartalytics.cards2.TabBar;
import selvolix.smartalytics.cards2.TermsCard;
import selvolix.smartalytics.cards2.TopBarView;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.ui.broadcast.UiBroadcastReceiver;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.list.ActivityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * Base of the app's screens: a top bar, a content container and the bottom tab bar, in-app
 * broadcasts (activity, message, overlay and permission actions), event receivers for permission
 * and activity results, overlays and the licence wall.
 */
public class BaseActivity extends Activity {

    /**
     * Intents of the screens pushed by pushActivity; goBack reopens the newest one.
     */
    protected static final Stack<Intent> backStack = new Stack<>();

    public int screenWidth, screenHeight;

    protected ViewGroup rootContainer;
    protected ViewGroup contentContainer;
    protected View contentView;
    /**
     * The screen's scrolling body, for screens that build one before setContentLayout.
     */
    protected View contentLayout;
    protected TopBarView topBar;

    /**
     * One tab bar under the names the screens use.
     */
    protected TabBar panel, drawerMenu, screenHelper, navigator, tracker;

    /**
     * Set before super.onCreate to keep the broadcast handlers running while another screen is on
     * top.
     */
    protected boolean keepReceivers;
    protected UiBroadcastReceiver receivers;
    protected Map<Integer, List<Consumer>> eventReceivers = new HashMap<>();
    protected OverlayStack overlayStack;
    protected View licenseWall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        receivers = new UiBroadcastReceiver(keepReceivers);
        registerReceiver2(new ActivityAction(), this::performActivityAction);
        registerReceiver2(new MessageAction(), action -> showToast(action.getMessage()));
        registerReceiver2(new OverlayAction(), this::handleOverlayEvent);
        registerReceiver2(new PermissionAction(), action -> PermissionUtils.requestPermissions(this, action.getRequestCode(), action.getPermissions()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLicenseWall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receivers != null && receivers.isActivityBound()) {
            receivers.unregister();
        }
    }

    @Override
    public void onBackPressed() {
        if (overlayStack != null && overlayStack.isVisible()) {
            overlayStack.dismissTop();
        } else if (!backStack.isEmpty()) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    //region Layout

    /**
     * Builds the shell: top bar, content container holding the given view (none when null) and
     * the tab bar with the tabs of AppState.menuFactory.
     */
    protected void setContentLayout(@Nullable View content) {
        topBar = new TopBarView();
        contentContainer = ViewFactory.relativeLayout(LayoutParamsFactory.linearLayoutParamsWeighted(1f, -1, 0));
        if (content != null) {
            contentContainer.addView(content, LayoutParamsFactory.layoutParams(-1, -1));
        }
        panel = drawerMenu = screenHelper = navigator = tracker = new TabBar();
        if (AppState.menuFactory != null) {
            panel.setTabs(AppState.menuFactory.getItemArray());
        }
        rootContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.layoutParams(-1, -1));
        rootContainer.setBackgroundColor(AppTheme.getScreenBkColor());
        rootContainer.addView(topBar.getView(), LayoutParamsFactory.linearLayoutParams(-1, -2));
        rootContainer.addView(contentContainer);
        rootContainer.addView(panel.getView(), LayoutParamsFactory.linearLayoutParams(-1, -2));
        setContentView(rootContainer);
    }

    /**
     * Sets the title, the start icon (back arrow or menu) and an optional end icon; 0 means no
     * icon.
     */
    protected void setTopBarTitle(String title, int iconRes, int endIconRes) {
        if (topBar == null) {
            attachTopBar();
        }
        topBar.getTitleView().setText(title);
        topBar.setStartIcon(iconRes == 0 ? null : AppTheme.getTintedDrawable(iconRes));
        topBar.setEndIcon(endIconRes == 0 ? null : AppTheme.getTintedDrawable(endIconRes));
    }

    protected void setTopBarContent(@Nullable View content, String title, int iconRes, int endIconRes) {
        setTopBarTitle(title, iconRes, endIconRes);
        if (content != null) {
            topBar.getTitleGroup().addView(content);
        }
    }

    /**
     * For layouts set without setContentLayout: wraps the bar the layout holds, or puts a new one
     * at the top of the root group.
     */
    void attachTopBar() {
        View titleGroup = findViewById(ResIds.title_group);
        if (titleGroup != null) {
            topBar = new TopBarView((View) titleGroup.getParent());
            return;
        }
        topBar = new TopBarView();
        ViewGroup root = findViewById(ResIds.activity_root_group);
        if (root == null) {
            root = findViewById(android.R.id.content);
        }
        root.addView(topBar.getView(), 0);
    }

    /**
     * Full screen without a title; call before the content is set.
     */
    protected void applyFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void toggleKeyboard(boolean show, View view, int flags) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, flags);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the overlay on the dimmed layer over the screen; null params centre it.
     */
    public void showOverlay(Overlay overlay, @Nullable ViewGroup.LayoutParams layoutParams) {
        if (overlayStack == null) {
            overlayStack = new OverlayStack();
            overlayStack.attachTo(this);
        }
        overlayStack.show(overlay, layoutParams);
    }

    /**
     * A plugin id shows the overlay its factory builds; otherwise the title and message are shown
     * in a plain overlay.
     */
    public void handleOverlayEvent(OverlayAction action) {
        Overlay overlay;
        if (action.getPluginId() != null) {
            overlay = AppState.menuFactory.findByName(action.getPluginId());
            if (overlay == null) {
                Logger2.logObjects(">baseact no overlay for ", action.getPluginId());
                return;
            }
        } else {
            overlay = new Overlay().setTitle(action.getTitle());
            if (action.getDialogMessage() != null) {
                overlay.addText(action.getDialogMessage(), null, null);
            }
        }
        showOverlay(overlay, null);
    }

    /**
     * Shown over everything while the licence checker reports the licence expired.
     */
    protected void showLicenseWall() {
        if (AppState.menuFactory == null || (licenseWall != null && licenseWall.getVisibility() == View.VISIBLE)) {
            return;
        }
        Callable<Boolean> checker = ObjectUtils.callOrDefaultLogged(() -> AppState.menuFactory.findByName("ui_licenseChecker"), null);
        if (checker == null || !ObjectUtils.callOrDefaultLogged(checker, false)) {
            return;
        }
        Function<Object, View> creator = AppState.menuFactory.findByName("ui_licenseWall_Creator");
        licenseWall = creator == null ? null : creator.apply(this);
        if (licenseWall != null) {
            addContentView(licenseWall, LayoutParamsFactory.layoutParams(-1, -1));
        }
    }

    //endregion

    //region Navigation

    /**
     * Starts the activity and, when finishCurrent is set, closes this one.
     */
    public void navigateTo(Class<? extends Activity> activityClass, boolean finishCurrent) {
        startActivityWith(activityClass, null, 0, finishCurrent);
    }

    public void startActivityWith(Class<? extends Activity> activityClass, @Nullable Bundle extras, int flags, boolean finishCurrent) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        startActivity(intent);
        if (finishCurrent) {
            finish();
        }
    }

    /**
     * Puts this screen on the back stack, so goBack (or back) returns to it after it finished.
     */
    public void pushActivity() {
        backStack.push(new Intent(getIntent()).setClass(this, getClass()));
    }

    /**
     * Reopens the last pushed screen (or brings it forward when still open) and closes this one;
     * with an empty back stack it only closes this one.
     */
    public void goBack() {
        if (!backStack.isEmpty()) {
            Intent previous = backStack.pop();
            previous.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(previous);
        }
        finish();
    }

    public void performActivityAction(ActivityAction action) {
        if (action.hasOpenPrevious()) {
            goBack();
            return;
        }
        if (action.hasBackStack()) {
            pushActivity();
        }
        Intent intent = action.getIntent() != null ? action.getIntent() : new Intent(this, action.getActivityClass());
        startActivity(intent);
        if (action.hasFinish()) {
            finish();
        }
    }

    public ActivityHandler getSmidOpsDescriptor() {
        return AppState.menuFactory.findByName("ui_SmidOpsDescriptor");
    }

    /**
     * For screens that need the identity: while the terms are not accepted the terms prompt is
     * shown (its link opens the terms screen of "ui_termsDisplayIntent"); once they are accepted, a
     * missing SMID is generated by the descriptor.
     */
    public void showDescriptor() {
        if (TermsManager.needsTermsAcceptance()) {
            if (termsCard != null && termsCard.isVisible()) {
                return;
            }
            // the terms are loaded first, so that accepting stores and sends their version
            ThreadHelper.executeSerial(TermsManager::refreshTerms);
            termsCard = new TermsCard(() -> AppInitializer.ensureSmid(this, getSmidOpsDescriptor()), null);
            termsCard.setLinkCallback(() -> {
                Intent terms = AppState.menuFactory.findByName("ui_termsDisplayIntent");
                if (terms != null) {
                    startActivity(terms);
                }
            });
            showOverlay(termsCard, null);
        } else if (IdentityStore.getSmid() == null) {
            AppInitializer.ensureSmid(this, getSmidOpsDescriptor());
        }
    }

    protected TermsCard termsCard;

    //endregion

    //region Broadcasts and events

    /**
     * Adds an in-app broadcast handler; the receiver is registered again so its filter holds every
     * action added so far.
     */
    public <A extends Action> void registerReceiver2(A action, Consumer<A> handler) {
        receivers.addHandler(action, handler);
        receivers.unregister();
        receivers.register(this);
    }

    public <A extends Action> void subscribe(A action, Consumer<A> handler) {
        registerReceiver2(action, handler);
    }

    public <A extends Action> void subscribeEvent(A action, Consumer<A> handler) {
        registerReceiver2(action, handler);
    }

    public <A extends Action> void registerHandler(A action, Consumer<A> handler) {
        registerReceiver2(action, handler);
    }

    public <A extends Action> void attachExtras(A action, Consumer<A> handler) {
        registerReceiver2(action, handler);
    }

    /**
     * The receiver gets every event of the given types, e.g. 719 permission results (Checklist)
     * and 853 activity results (IntentEvent).
     */
    public <E> void addReceiver(Consumer<E> receiver, int... eventTypes) {
        for (int type : eventTypes) {
            List<Consumer> list = eventReceivers.get(type);
            if (list == null) {
                eventReceivers.put(type, list = new ArrayList<>());
            }
            list.add(receiver);
        }
    }

    public <E> void registerHandler(Consumer<E> receiver, int... eventTypes) {
        addReceiver(receiver, eventTypes);
    }

    protected void dispatchEvent(TypedEvent event) {
        List<Consumer> list = eventReceivers.get(event.getType());
        if (list == null) {
            return;
        }
        for (Consumer receiver : new ArrayList<>(list)) {
            try {
                receiver.accept(event);
            } catch (Throwable e) {
                Logger2.logObjects(">baseact receiver threw ", e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchEvent(new Checklist(this, requestCode, permissions, grantResults));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchEvent(new IntentEvent(this, requestCode, resultCode, data));
    }

    //endregion
}
