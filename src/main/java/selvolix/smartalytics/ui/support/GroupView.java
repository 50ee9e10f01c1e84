/*
 * Builds the card for one support group: its name, an invite button and one UserView row per
 * member, wired to overlays and SupportManager actions. Tapping a row opens a rename/remove
 * overlay whose buttons call renameUser or removeUser, which dismiss the overlay and hand the
 * change to SupportManager inside ThreadHelper.runSafely, where errors are logged. Tapping a row's
 * action image opens the member's webpage through the user stored as the view's tag. The invite
 * button opens an invite overlay only while support is enabled. The activity and group given to
 * the constructor are kept and used by every handler.
 */
package selvolix.smartalytics.ui.support;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.helpdesk.DimenIds;
import selvolix.smartalytics.helpdesk.DrawableIds;
import selvolix.smartalytics.helpdesk.LayoutIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.ViewIds;
import selvolix.smartalytics.helpdesk.manager.SupportManager;
import selvolix.smartalytics.support.model.SupportGroup;
import selvolix.smartalytics.support.model.SupportUser;
import selvolix.smartalytics.support.ui.InviteOverlay;
import selvolix.smartalytics.support.ui.RenameRemoveOverlay;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;

public class GroupView extends ViewWrapper<ViewGroup> {

  public TextView nameView;
  public TextView inviteButton;
  public ViewGroup membersGroup;

  protected BaseActivity activity;
  protected SupportGroup group;

  /**
   * Order matters: the layout must be inflated before any findViewById, and populateMembers runs
   * last because it needs membersGroup.
   */
  public GroupView(BaseActivity activity, SupportGroup group) {
    this.activity = activity;
    this.group = group;

    view = (ViewGroup) UiUtils.inflateView(LayoutIds.view_support_group);
    nameView = view.findViewById(ViewIds.name_text);

    inviteButton = view.findViewById(ViewIds.invite_button);
    inviteButton.setTextColor(AppTheme.getTextColor());
    // Support status is checked when the button is clicked, not when the card is built.
    inviteButton.setOnClickListener(v -> onInviteClicked());

    membersGroup = view.findViewById(ViewIds.members_group);

    nameView.setText(group.getName());
    AppTheme.getBoldTextStyle().applyAll(nameView);

    populateMembers();
  }

  void showUserOptions(SupportUser user) {
    // Building the overlay inside runSafely logs a failure instead of throwing it into the click
    // handler.
    ThreadHelper.runSafely((ThrowingRunnable) () -> {
          RenameRemoveOverlay<SupportUser> overlay = new RenameRemoveOverlay<>(user);
          overlay.showRename(UiUtils.getStringFromResourceId(StringIds.support_rename_user_title),
              UiUtils.getStringFromResourceId(StringIds.support_rename_user_desc));

          // The confirmation text is the template filled with the user's name using the default
          // locale.
          final String template = Formats.formatWithDefaultLocale(
              UiUtils.getStringFromResourceId(StringIds.support_remove_user_confirm_template),
              user.getUsername());

          overlay.showRemove(UiUtils.getStringFromResourceId(StringIds.support_remove_user_title),
              UiUtils.getStringFromResourceId(StringIds.support_remove_user_desc), template);

          overlay.renameButton.setOnClickListener(v -> renameUser(overlay));
          overlay.removeButton.setOnClickListener(v -> removeUser(overlay));
          // Cancel hands the clicked view to dismiss; the rename and remove handlers call
          // dismiss(null) themselves.
          overlay.cancelButton.setOnClickListener(overlay::dismiss);

          activity.showOverlay(overlay, null);
        },
        error -> Logger2.logObjects(error));
  }

  /**
   * Views are only added, never cleared, so a second call would add every member again; one edit
   * icon drawable is shared by all rows.
   */
  void populateMembers() {
    UiUtils.getDimensionPixelSize2(DimenIds.text_14);
    Drawable editIcon = UiUtils.getDrawable2(DrawableIds.ic_support_report_v);
    for (SupportUser user : group.getUsers()) {

      UserView uv = new UserView(user.getUsername(), user, editIcon);

      // Each row has two targets: the icon opens the webpage through the tag that UserView sets,
      // and the rest of the row opens the options overlay for the captured user.
      uv.actionImage.setOnClickListener((v) -> onUserTapped(v));
      uv.getView().setOnClickListener((v) -> showUserOptions(user));

      ViewGroup.LayoutParams lp =
          ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      membersGroup.addView(uv.getView(), lp);
    }
  }

  void onInviteClicked() {
    if(SupportManager.isSupportEnabled()) {
      InviteOverlay overlay = new InviteOverlay(group);
      activity.showOverlay(overlay, null);
    } else {
      ActivityLauncher.broadcastAction(
          new MessageAction(UiUtils.
              getStringFromResourceId(StringIds.iap_subscription_required)));
    }
  }

  // the tapped view carries its user as tag
  void onUserTapped(View view) {

    SupportUser user = UiUtils.getTagOfType(view, SupportUser.class);
    if(user == null) {
      return;
    }

    // The webpage is chosen by the user's uuid.
    SupportManager.openWebpage(user.getUuid());
  }

  void removeUser(RenameRemoveOverlay<SupportUser> overlay) {

    // The overlay is closed before the request runs, so it closes whatever the outcome.
    overlay.dismiss(null);
    SupportUser user = overlay.item;

    ThreadHelper.runSafely((ThrowingRunnable) () -> SupportManager.removeUserFromGroup(user, group),
        error -> Logger2.logObjects(error));
  }

  void renameUser(RenameRemoveOverlay<SupportUser> overlay) {

    overlay.dismiss(null);
    SupportUser user = overlay.item;
    ThreadHelper.runSafely((ThrowingRunnable) () -> {
          // The new name is read from the edit field when the task runs and written into the user
          // before SupportManager.renameUser receives it.
          user.setUsername(overlay.nameEdit.getText().toString());
          SupportManager.renameUser(user);
        },
        error -> Logger2.logObjects(error));
  }
}
