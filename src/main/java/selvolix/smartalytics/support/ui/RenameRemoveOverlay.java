/*
 * Builds an overlay from an inflated layout with two collapsible sections, one to rename and one
 * to remove an item of type T that the overlay only stores. The constructor hides the base title
 * and close button, looks up every child view and flips both sections once; callers then fill the
 * sections with showRename and showRemove, which also wire each expander to toggle its section.
 * All views are public fields, and the rename, cancel and remove buttons get no click handler
 * here.
 */
package selvolix.smartalytics.support.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.helpdesk.LayoutIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.ViewIds;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

public class RenameRemoveOverlay<T> extends Overlay {

   public ViewGroup root;
   public TextView renameExpander;
   public ViewGroup renameGroup;
   public TextView renameText;
   public EditText nameEdit;
   public FullyRoundedButton renameButton;
   public TextView removeExpander;
   public ViewGroup removeGroup;
   public TextView removeText;
   public TextView removeConfirmText;
   public FullyRoundedButton cancelButton;
   public FullyRoundedButton removeButton;
   public T item;

   public RenameRemoveOverlay(T item) {
      this.item = item;
      titleText.setVisibility(View.GONE);
      closeButton.setVisibility(View.GONE);

      root = (ViewGroup) UiUtils.inflateView(LayoutIds.view_entity_overlay);
      contentContainer.addView(root);

      renameExpander = root.findViewById(ViewIds.rename_expander);
      renameExpander.setTypeface(AppTheme.getRegularTypeface());
      renameGroup = root.findViewById(ViewIds.rename_group);
      renameText = root.findViewById(ViewIds.rename_text);
      renameText.setTypeface(AppTheme.getBoldTypeface());
      nameEdit = root.findViewById(ViewIds.name_edit);
      renameButton = root.findViewById(ViewIds.rename_button);
      removeExpander = root.findViewById(ViewIds.remove_expander);
      removeGroup = root.findViewById(ViewIds.remove_group);
      removeText = root.findViewById(ViewIds.remove_text);
      removeText.setTypeface(AppTheme.getRegularTypeface());
      removeConfirmText = root.findViewById(ViewIds.remove_confirm_text);
      removeConfirmText.setTypeface(AppTheme.getRegularTypeface());
      cancelButton = root.findViewById(ViewIds.cancel_button);
      removeButton = root.findViewById(ViewIds.remove_button);

      // Each toggle flips the section from its layout visibility: a section inflated VISIBLE
      // starts hidden, and one inflated GONE or INVISIBLE starts shown.
      toggleRenameGroup();
      toggleRemoveGroup();
   }

   public void showRename(String title, String subtitle) {
      renameExpander.setText(title);
      renameExpander.setOnClickListener(v -> toggleRenameGroup());
      renameText.setText(subtitle);
      // The rename label rect ends at 0.68, while the remove section's shared rect ends at 0.7.
      renameButton.addTextLayer(UiUtils.getString2(StringIds.save).toUpperCase(), Color.WHITE,
            new RelativeRect(0.2f, 0.3f, 0.8f, 0.68f)).setGravity(Gravity.CENTER);
      renameButton.getBackgroundLayer().setFilled(true);
      renameButton.getBackgroundLayer().setColor2(AppTheme.getActionColor());
   }

   void toggleRemoveGroup() {
      // Anything but VISIBLE counts as hidden, so INVISIBLE becomes VISIBLE; VISIBLE becomes GONE,
      // which also frees the section's space in the layout.
      int newVisibility = removeGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
      removeGroup.setVisibility(newVisibility);
   }

   void toggleRenameGroup() {
      int newVisibility = renameGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
      renameGroup.setVisibility(newVisibility);
   }

   public void showRemove(String title, String subtitle, String confirmQuestion) {
      removeExpander.setText(title);
      removeExpander.setOnClickListener(v -> toggleRemoveGroup());
      removeText.setText(subtitle);
      removeConfirmText.setText(confirmQuestion);

      // One rect instance serves both button labels, so both place their text at the same relative
      // position.
      RelativeRect contentRect = new RelativeRect(0.2f, 0.3f, 0.8f, 0.7f);
      // Both buttons get the same 2.25 aspect ratio; the remove button differs only by taking the
      // fail color instead of the action color.
      cancelButton.setAspectRatio(2.25f);
      cancelButton.addTextLayer(UiUtils.getString2(StringIds.no).toUpperCase(), Color.WHITE, contentRect).setGravity(Gravity.CENTER);
      cancelButton.getBackgroundLayer().setFilled(true);
      cancelButton.getBackgroundLayer().setColor2(AppTheme.getActionColor());
      removeButton.setAspectRatio(2.25f);
      removeButton.addTextLayer(UiUtils.getString2(StringIds.yes).toUpperCase(), Color.WHITE, contentRect).setGravity(Gravity.CENTER);
      removeButton.getBackgroundLayer().setFilled(true);
      removeButton.getBackgroundLayer().setColor2(AppTheme.getFailColor());
   }

}
