/*
 * Asks the user to accept or refuse an invitation to the support group named by groupId, with the
 * group name filled into HTML title and subtitle templates. Either button sends the answer to
 * SupportManager and then closes the overlay; only an accept also broadcasts a
 * "supportReportOverlay" event.
 */
package selvolix.smartalytics.support.ui;

import android.graphics.Color;
import android.util.TypedValue;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.helpdesk.DimenIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.manager.SupportManager;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

public class JoinGroupOverlay extends Overlay {

   String groupId;

   public JoinGroupOverlay(String groupId, String groupName) {
      this.groupId = groupId;
      // A null name falls back to the admin role string, so the templates below always receive a
      // non-null argument.
      if (groupName == null) groupName = UiUtils.getString2(StringIds.support_role_admin);

      String title = Formats.formatWithDefaultLocale(UiUtils.getString2(StringIds.support_join_group_title_template), new Object[]{groupName});

      titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimensionPixelSize2(DimenIds.text_20));
      titleText.setText(UiUtils.fromHtml(title));
      int textSize = UiUtils.getDimensionPixelSize2(DimenIds.text_16);
      int buttonMarginVertical = textSize * 3;
      int bkColor = UiUtils.getColor(ColorIds.purple);

      // The name is passed twice, once for each argument position the subtitle template can
      // reference.
      String question = Formats.formatWithDefaultLocale(UiUtils.getString2(StringIds.support_join_group_subtitle_template), groupName, groupName);
      addText(UiUtils.fromHtml(question), textSize, AppTheme.getTextColor());
      addText(UiUtils.getHtmlText(StringIds.support_join_group_description), textSize, Color.BLACK);

      FullyRoundedButton accept = addButton(UiUtils.getString2(StringIds.support_join_group_accept).toUpperCase(),
            Color.WHITE, bkColor, buttonMarginVertical);
      accept.setOnClickListener(v -> respondToJoin(true));

      FullyRoundedButton reject = addButton(UiUtils.getString2(StringIds.support_join_group_reject).toUpperCase(),
            Color.WHITE, Color.RED, buttonMarginVertical);
      reject.setOnClickListener(v -> respondToJoin(false));
   }

   void respondToJoin(boolean accept) {
      // The answer is sent before dismiss is called, and the event is broadcast only after it, so
      // the overlay has already been asked to close.
      SupportManager.answerInvite(groupId, accept);
      dismiss(null);
      if (accept) ActivityLauncher.broadcastAction(new EventAction("supportReportOverlay"));
   }

}
