/*
 * Presents an overlay for inviting someone into a support group: the group's name is formatted
 * into HTML instructions, and two buttons either open a share-app intent or ask SupportManager to
 * invite for the group's uuid. After an invite the overlay closes itself through a delayed post,
 * while sharing leaves it open.
 */
package selvolix.smartalytics.support.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.helpdesk.DimenIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.manager.SupportManager;
import selvolix.smartalytics.support.model.SupportGroup;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

public class InviteOverlay extends Overlay {

   private SupportGroup group;

   public InviteOverlay(SupportGroup group) {
      this.group = group;

      titleText.setText(UiUtils.getString2(StringIds.support_invite_title));
      titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimensionPixelSize2(DimenIds.text_20));
      int textSize = UiUtils.getDimensionPixelSize2(DimenIds.text_16);
      int buttonMarginVertical = textSize * 3;
      int bkColor = AppTheme.getActionColor();

      // String.format fills the template with the group name before fromHtml parses it, so any
      // markup in the name is parsed as HTML too.
      addText(UiUtils.fromHtml(String.format(UiUtils.getString2(StringIds.support_invite_instructions_template), group.getName())),
            textSize, AppTheme.getTextColor());

      FullyRoundedButton shareAppButton = addButton(UiUtils.getString2(StringIds.support_invite_share_app).toUpperCase(),
            Color.WHITE, bkColor, buttonMarginVertical);
      shareAppButton.getBackgroundLayer().setColor2(AppTheme.getActionColor());
      shareAppButton.setOnClickListener(v -> openShareApp());

      FullyRoundedButton sendUrlButton = addButton(UiUtils.getString2(StringIds.support_invite_send_url).toUpperCase(),
            Color.WHITE, bkColor, buttonMarginVertical);
      sendUrlButton.getBackgroundLayer().setColor2(AppTheme.getActionColor());
      sendUrlButton.setOnClickListener(v -> sendInviteUrl());

      // Every TextView child turns bold here, the title included; the title is set back to regular
      // afterwards, so these two steps must stay in this order.
      for (TextView text : findChildrenOfType(TextView.class)) {
         text.setTypeface(AppTheme.getBoldTypeface());
      }

      titleText.setTypeface(AppTheme.getRegularTypeface());
   }

   void openShareApp() {
      Intent intent = IntentFactory.shareAppIntent();
      startActivitySafe(intent);
   }

   void sendInviteUrl() {
      Analytics2.trackName("click_fs_send_invite");
      SupportManager.inviteUser(group.getUuid());
      // The invite call returns before dismissal, which waits 1500 ms on a posted task.
      ThreadHelper.postDelayed(() -> dismiss(null), 1500L);
   }

   public static void startActivitySafe(Intent intent) {
      Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
      // A null intent is dropped without a call to ActivityLauncher.
      if (intent == null) return;
      ActivityLauncher.startActivity(intent);
   }

}
