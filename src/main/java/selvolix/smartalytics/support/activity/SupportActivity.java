/*
 * Support screen: it shows the current user's name, the groups the user manages and the groups the
 * user has joined, and lets the user rename, delete or leave them through overlays. SupportManager
 * does the loading and the changes, and its events redraw the lists, reload the data or open the
 * report flow. A link in the launching intent either opens a device page in a web view or opens a
 * join-group overlay. The report flow keeps its panel in liveFeedHolder until the panel reports
 * step 2.
 */
package selvolix.smartalytics.support.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.charging.FeedPrepPanel;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.helpdesk.DimenIds;
import selvolix.smartalytics.helpdesk.DrawableIds;
import selvolix.smartalytics.helpdesk.LayoutIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.ViewIds;
import selvolix.smartalytics.helpdesk.manager.SupportManager;
import selvolix.smartalytics.support.ui.ChooseNameOverlay;
import selvolix.smartalytics.support.ui.JoinGroupOverlay;
import selvolix.smartalytics.support.ui.RenameRemoveOverlay;
import selvolix.smartalytics.ui.support.GroupView;
import selvolix.smartalytics.ui.support.UserView;
import selvolix.smartalytics.support.model.SupportGroup;
import selvolix.smartalytics.support.model.SupportUser;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.activity.WebviewActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

import java.util.List;
import java.util.Locale;

public class SupportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView refreshIcon;
    private TextView userTextView;
    private ViewGroup groupsContainer, adminsContainer;
    private ImageView toggleButton;
    private View questionsView;
    /**
     * Set by openLiveFeedSetup and cleared in a main-thread task posted by finishReportFlow.
     * onResume checks it to restart the panel's check.
     */
    private volatile FeedPrepPanel liveFeedHolder;

    /**
     * Static, so it outlives this activity instance. It holds the last link that opened a join
     * overlay, and handleIntentUri compares against it so the same link, as seen again after
     * onRestart, does not reopen the overlay.
     */
    private static String lastVisitedUri;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshGroupLists takes the event itself, so it is passed as a method reference; the
        // other two handlers ignore the event.
        subscribe(new EventAction("supportGroupsLoaded"), this::refreshGroupLists);
        subscribe(new EventAction("supportReload"), event -> refreshSupport());
        subscribe(new EventAction("supportReportOverlay"), event -> openLiveFeedSetup());
        setContentLayout(UiUtils.inflateView(LayoutIds.activity_support));

        View rootView = findViewById(ViewIds.main_group);
        rootView.setBackgroundColor(AppTheme.getScreenBkColor());

        panel.setSection("Toolbox");
        setTopBarTitle(getString(StringIds.support_title), DrawableIds.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(view -> finish());
        topBar.getContainer().setBackgroundColor(AppTheme.getScreenBkColor());

        refreshIcon = ViewFactory.createImageView(AppTheme.getTintedDrawable(DrawableIds.ic_refresh_2ar_v));
        int margin = UiUtils.getDimensionPixelSize2(DimenIds.margin_small);
        Drawable menuDrawable = UiUtils.getDrawable2(IconRes.ic_menu_v);
        // The refresh icon gets the menu drawable's intrinsic width and height plus a small
        // margin.
        ViewGroup.MarginLayoutParams params =
                ViewFactory.createMarginLayoutParams(menuDrawable.getIntrinsicWidth()
                        ,menuDrawable.getIntrinsicHeight(),margin);
        topBar.getRefreshGroup().addView(refreshIcon, params);
        topBar.getRefreshGroup().setOnClickListener(view -> refreshSupport());
        topBar.getReportButton().setOnClickListener(view -> openLiveFeedSetup());


        userTextView = findViewById(ViewIds.user_text);
        userTextView.setOnClickListener(view -> showUserDialog());

        groupsContainer = (ViewGroup) findViewById(ViewIds.groups_group);
        adminsContainer = (ViewGroup) findViewById(ViewIds.admins_group);
        toggleButton = (ImageView)findViewById(ViewIds.toggle_button);
        UiUtils.tintImage(toggleButton, AppTheme.getTextColor());
        questionsView = findViewById(ViewIds.questions_text);
        View buttonGroup = findViewById(ViewIds.qs_group);
        buttonGroup.setBackground(AppTheme.getCardDrawable());
        toggleButton.setOnClickListener(this);
        // The tag starts false, meaning collapsed. onClick unboxes it on every click, so it has to
        // be set before any click arrives.
        toggleButton.setTag(false);

        InAppStore.applyToStore(store -> store.queryPurchase(SupportActivity.class, true));

        // The intent link is handled before SupportManager.init is called.
        handleIntentUri();
        SupportManager.init();

        // Recolours every TextView under the root with the theme text color. Any failure here is
        // swallowed so the screen still opens.
        try {
            List<TextView> textViewList = UiUtils.findChildrenOfType(rootView, TextView.class);
            for (TextView textView : textViewList) {
                textView.setTextColor(AppTheme.getTextColor());
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SupportManager's automatic refresh once the screen is gone.
        SupportManager.cancelAutoRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rechecks the intent link when the activity returns. An unchanged join link is skipped
        // through lastVisitedUri, but a device link opens the web view again.
        handleIntentUri();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics2.trackName("click_family_support");
        // Only a report panel that says its settings are open gets its check restarted on return
        // to the screen.
        if (liveFeedHolder != null) {
            if (liveFeedHolder.isSettingsOpened()) {
                liveFeedHolder.startCheck();
            }
        }

        // The offline toast shows on every resume while offline.
        if(!DeviceMonitorService.isOnline()){
            showToast(UiUtils.getString2(StringIds.error_offline));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // the tag holds whether the questions are currently expanded
        Boolean expanded = UiUtils.getTagOfType(view, Boolean.class);

        // 0 is View.VISIBLE. Example: with the tag false, the questions become visible, the arrow
        // turns to 180, and the tag becomes true; the next click hides them and resets the
        // rotation to 0.
        int visibility = 0;
        int rotate = 180;

        if (expanded) {
            visibility = View.GONE;
            rotate = 0;
        }
        view.setTag(!expanded);
        questionsView.setVisibility(visibility);
        toggleButton.setRotation(rotate);
    }


    void handleIntentUri() {
        try {
            // With no data URI, uri is null and isDeviceLink throws on getScheme. The catch below
            // logs that, so a launch without a link does nothing.
            Uri uri = getIntent().getData();
            // Device links go to the web view every time and are not stored in lastVisitedUri.
            if (isDeviceLink(uri)) {
                Bundle bundle = new Bundle();
                bundle.putString("urlExtra", uri.toString());
                startActivityWith(WebviewActivity.class, bundle, 0, true);
                return;
            }
            String hostUri = uri.toString();
            // Whole URI strings are compared, so the same path with different query values counts
            // as a new link.
            if (lastVisitedUri != null && hostUri.equals(lastVisitedUri)) {
                return;
            }

            lastVisitedUri = hostUri;
            String path = uri.getLastPathSegment();
            // getQueryParameter gives null when a parameter is absent, and JoinGroupOverlay
            // receives such nulls unchanged. The path is only logged.
            String secret = uri.getQueryParameter("secret");
            String admin = uri.getQueryParameter("admin");
            Logger2.logObjects("@sup admin", admin, " path ", path);
            JoinGroupOverlay joinGroupOverlay = new JoinGroupOverlay(secret, admin);
            showOverlay(joinGroupOverlay, null);
        } catch (Throwable t) {
            Logger2.logObjects("@sup handle uri threw ", t);
        }
    }

    private static boolean isDeviceLink(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        // A URI without a scheme, host or path, such as a relative one, is never a device link.
        if (scheme == null || host == null || path == null) {
            return false;
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language is.
        host = host.toLowerCase(Locale.ROOT);
        return (host.equals("vendor.example") || host.endsWith(".vendor.example"))
                && path.startsWith("/my-device");
    }

    void refreshSupport() {
        // Gives the icon a half turn over 500 ms. The lists are redrawn only when a
        // supportGroupsLoaded event arrives.
        refreshIcon.animate().setDuration(500).rotationBy(180).start();
        SupportManager.loadAll();
        Analytics2.trackName("click_fs_share_app");
    }

    void showUserDialog() {
        SupportUser user = SupportManager.getCurrentUser();
        // With no current user yet, an error toast shows and the user info is reloaded; the name
        // dialog opens only on a later tap.
        if (user == null) {
            showToast(UiUtils.getString2(StringIds.support_error_account_fail));
            SupportManager.reloadUserInfo();
            return;
        }

        ChooseNameOverlay nameOverlay = new ChooseNameOverlay(user);
        showOverlay(nameOverlay, buildFullWidthParams());
    }

    RelativeLayout.LayoutParams buildFullWidthParams() {
        // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT values, so the overlay spans the
        // width at content height, pinned to the top.
        RelativeLayout.LayoutParams params = ViewFactory.createRelativeLayoutParams(-1,-2);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    void openLiveFeedSetup() {
        // The panel is looked up by name in the shared menu factory and cast to FeedPrepPanel. The
        // progress listener is attached before the panel is shown, and reset runs after it is
        // shown.
        liveFeedHolder = (FeedPrepPanel) AppState.menuFactory.findByName("ui_LiveFeedSetupHolder");
        liveFeedHolder.setProgressListener(this::onReportStep);
        showOverlay(liveFeedHolder, null);
        liveFeedHolder.reset();
    }

    void onReportStep(int step) {
        Logger2.logObjects("@sup rep step reached ", step);
        // step 2 ends the report flow
        if (step == 2) {
            finishReportFlow();
        }
    }

    void finishReportFlow() {
        Logger2.logObjects("@sup rep last step reached ");

        // Dismissal and clearing run in a task posted to the main thread. Until that task runs,
        // liveFeedHolder still holds the panel, and onResume may still see it.
        ThreadHelper.runOnMainThread(() -> {
            liveFeedHolder.dismiss((View) null);
            liveFeedHolder = null;
        });
    }

    /**
     * view is the remove icon of a joined-group row; refreshGroupLists stores that row's
     * SupportGroup in its tag.
     */
    void confirmLeaveGroup(View view) {
        Overlay overlay = new Overlay();
        overlay.titleText.setText(UiUtils.getString2(StringIds.support_leave_group_title));
        // callOrDefaultLogged falls back to an empty admin name, so the texts are still built if
        // the tag cannot be read.
        String adminName = ObjectUtils.callOrDefaultLogged(() -> ((SupportGroup) UiUtils.getTagOfType(view, SupportGroup.class)).getAdminName(), "");

        String descriptionTemplate = UiUtils.getString2(StringIds.support_leave_group_description_template);
        // The description template receives the admin name twice, and the question template below
        // receives it once.
        String description = Formats.format2(descriptionTemplate, adminName, adminName);
        int textSize = UiUtils.getDimensionPixelSize2(DimenIds.text_16);
        overlay.addText(description, textSize, AppTheme.getTextColor());

        String questionTemplate = UiUtils.getString2(StringIds.support_leave_group_question_template);
        String questionText = Formats.format2(questionTemplate, adminName);
        overlay.addText(questionText, textSize, AppTheme.getTextColor());
        // The first button says no and only dismisses. The second says yes, in red, and removes
        // the current user from the group.
        Pair<FullyRoundedButton, FullyRoundedButton> buttons = overlay.addButtonPair(UiUtils.getString2(StringIds.no).toUpperCase(), Color.WHITE, UiUtils.getColor(ColorIds.purple), textSize * 3, UiUtils.getString2(StringIds.yes).toUpperCase(), Color.WHITE, UiUtils.getColor(ColorIds.red));
        buttons.first.setOnClickListener(view1 -> overlay.dismiss(null));
        // The group is read from the icon's tag again when yes is pressed.
        buttons.second.setOnClickListener(view12 -> {
            SupportGroup supportGroup = (SupportGroup) UiUtils.getTagOfType(view, SupportGroup.class);
            SupportManager.removeUserFromGroup(SupportManager.getCurrentUser(), supportGroup);
            overlay.dismiss(null);
        });
        showOverlay(overlay, null);
    }

    void refreshGroupLists(EventAction supportRefreshed) {
        try {
            SupportUser user = SupportManager.getCurrentUser();
            // The name is shown, struck through, only when it is set and differs from the uuid;
            // otherwise the text view keeps its previous text.
            if (user.getUsername() != null && !user.getUsername().equals(user.getUuid())) {
                userTextView.setText(user.getUsername());
                UiUtils.strikeThrough(userTextView);
            }
            // Each container is cleared before it is refilled, so every event rebuilds both lists
            // from SupportManager instead of appending. Any exception ends the refresh silently,
            // which can leave a list empty or only partly built.
            groupsContainer.removeAllViews();
            List<SupportGroup> groups = SupportManager.getManagedGroups();
            int txtSize = UiUtils.getDimensionPixelSize2(DimenIds.text_16);
            int margins = UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);
            for (SupportGroup group : groups) {
                GroupView groupView = new GroupView(this, group);
                ViewGroup.MarginLayoutParams params =
                        ViewFactory.createMarginLayoutParams(-1,-2,0,margins,0,margins);
                groupsContainer.addView(groupView.getView(), params);
                // Tapping a managed group's name opens the rename and delete overlay for that
                // group.
                groupView.nameView.setOnClickListener(view -> showGroupOptions(group));
            }

            adminsContainer.removeAllViews();
            List<SupportGroup> adminGroups = SupportManager.getJoinedGroups();
            Drawable remove = UiUtils.getDrawable2(DrawableIds.ic_remove_blue_v);
            for (SupportGroup group : adminGroups) {
                ViewGroup.MarginLayoutParams params =
                        ViewFactory.createMarginLayoutParams(-1,-2,0,margins);
                UserView userView = new UserView(group.getAdminName(),SupportManager.getCurrentUser(), remove);
                userView.descriptionText.setVisibility(View.GONE);
                // The tag gives confirmLeaveGroup the group that this row stands for.
                userView.actionImage.setTag(group);
                userView.actionImage.setOnClickListener(this::confirmLeaveGroup);
                adminsContainer.addView(userView.getView(), params);

            }
        } catch (Throwable e) {
        }
    }

    void showGroupOptions(SupportGroup group) {
        // Any exception while building the overlay is logged, and then no overlay is shown.
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            // The overlay's view tag holds the group, and renameGroup and leaveGroup read it back.
            RenameRemoveOverlay<SupportGroup> overlay = new RenameRemoveOverlay<SupportGroup>(group);
            ((ViewGroup) overlay.getView()).setTag(group);
            overlay.showRename(UiUtils.getString2(StringIds.support_rename_group_title), UiUtils.getString2(StringIds.support_rename_group_description));
            String removeGroupDescr = UiUtils.getString2(StringIds.support_delete_group_description_template);
            // The delete prompt is filled with the group name using the default locale.
            String removePromptText = Formats.formatWithDefaultLocale(removeGroupDescr, group.getName());
            overlay.showRemove(UiUtils.getString2(StringIds.support_delete_group_title), "", removePromptText);
            overlay.renameButton.setOnClickListener(view -> renameGroup(overlay));
            // The remove button calls leaveGroup, which deletes the whole group through
            // SupportManager.deleteGroup.
            overlay.removeButton.setOnClickListener(view -> leaveGroup(overlay));
            overlay.cancelButton.setOnClickListener(overlay::dismiss);
            showOverlay(overlay, null);
        }, throwable -> Logger2.logObjects(throwable));
    }

    void renameGroup(RenameRemoveOverlay<SupportGroup> overlay) {
        SupportGroup group = (SupportGroup) UiUtils.getTagOfType(overlay.getView(), SupportGroup.class);
        // If the text cannot be read, the name falls back to null, which is then handled like an
        // empty name.
        String newName = (String) ObjectUtils.callOrDefaultLogged(() -> overlay.nameEdit.getText().toString(), null);
        // An empty or unreadable name shows a toast and leaves the overlay open for another try.
        if (newName == null || newName.isEmpty()) {
            showToast(UiUtils.getString2(StringIds.support_error_name_invalid));
            return;
        }
        // The group object is renamed in place before SupportManager.updateGroup sends it.
        group.setName(newName);
        SupportManager.updateGroup(group);
        overlay.dismiss(null);
    }

    /**
     * Takes the group from the overlay's view tag, asks SupportManager to delete it, then closes
     * the overlay.
     */
    void leaveGroup(Overlay overlay) {
        SupportManager.deleteGroup((SupportGroup) UiUtils.getTagOfType(overlay.getView(), SupportGroup.class));
        overlay.dismiss(null);
    }
}
