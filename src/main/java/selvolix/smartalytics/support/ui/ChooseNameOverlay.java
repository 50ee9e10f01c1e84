/*
 * Shows an overlay that asks a support user to choose a display name, prefilled from the
 * SupportUser, and saves it through SupportManager. The constructor builds the title, a
 * description, a single-line field and a save button. Attaching the view focuses the field and
 * opens the keyboard, and dismissing closes the keyboard before the base overlay goes away. Saving
 * writes the typed text into the same user object before asking SupportManager to rename it, so
 * that object holds the new name even if the rename throws.
 */
package selvolix.smartalytics.support.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.helpdesk.DimenIds;
import selvolix.smartalytics.helpdesk.DrawableIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.manager.SupportManager;
import selvolix.smartalytics.support.model.SupportUser;
import selvolix.smartalytics.ui.activity.BaseActivity;

public class ChooseNameOverlay extends Overlay {

   SupportUser user;
   EditText nameField;

   public ChooseNameOverlay(SupportUser user) {
      this.user = user;
      titleText.setText(UiUtils.getString2(StringIds.support_choose_name_title));
      int textSize = UiUtils.getDimensionPixelSize2(DimenIds.text_16);
      addText(UiUtils.getString2(StringIds.support_choose_name_desc), textSize, AppTheme.getTextColor());

      nameField = new EditText(view.getContext());
      // COMPLEX_UNIT_PX makes the field read the size as pixels, matching the description, so the
      // value from getDimensionPixelSize2 is not scaled a second time as sp.
      nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      nameField.setTextColor(Color.BLACK);
      nameField.setSingleLine();
      nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
      // Prefill only a name the user chose; the uuid is the default username
      ThreadHelper.runSafely((ThrowingRunnable) () -> {
         String name = user.getUsername();
         if (!user.getUuid().equals(name)) {
            nameField.setText(name);
         }
      }, null);
      nameField.setBackground(UiUtils.getDrawable2(DrawableIds.bk_rect_gray));
      contentContainer.addView(nameField, ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      addButton(UiUtils.getString2(StringIds.save).toUpperCase(), Color.WHITE,
            AppTheme.getActionColor(), textSize * 3)
            .setOnClickListener(v -> saveName());
   }

   @Override
   public void dismiss(View onClick) {
      BaseActivity.toggleKeyboard(false, view, 0);
      super.dismiss(onClick);
   }

   @Override
   public void onViewDetachedFromWindow(View v) {
   }

   @Override
   public void onViewAttachedToWindow(View v) {
      nameField.requestFocus();
      BaseActivity.toggleKeyboard(true, nameField, 0);
   }

   /**
    * Any text is accepted, an empty one included. On failure the overlay stays open and an error
    * message is broadcast instead.
    */
   void saveName() {
      try {
         user.setUsername(nameField.getText().toString());
         SupportManager.renameUser(user);
         dismiss(null);
      } catch (Throwable t) {
         ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(StringIds.support_error_account_fail)));
      }
   }

}
