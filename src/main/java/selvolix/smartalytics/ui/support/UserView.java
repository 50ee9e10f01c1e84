package selvolix.smartalytics.ui.support;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.helpdesk.LayoutIds;
import selvolix.smartalytics.helpdesk.ViewIds;
import selvolix.smartalytics.support.model.SupportUser;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;

public class UserView extends ViewWrapper<ViewGroup> {

  public TextView nameText;
  public TextView descriptionText;
  public ImageView actionImage;

  public UserView(String nameText, SupportUser user, Drawable actionDrawable) {

    view = (ViewGroup) UiUtils.inflateView(LayoutIds.view_support_user);
    this.nameText = view.findViewById(ViewIds.name_text);
    descriptionText = view.findViewById(ViewIds.description_text);
    actionImage = view.findViewById(ViewIds.action_image);

    this.nameText.setText(nameText);

    this.descriptionText.setText(describeDevice(user));
    this.actionImage.setImageDrawable(actionDrawable);

    // GroupView.onUserTapped reads this tag back to find the user, and without it the icon tap
    // does nothing.
    this.actionImage.setTag(user);
  }

  /**
   * Brand and model are joined by one space, so brand "B" and model "M" give "B M". A null field
   * prints as "null" through string concatenation. "_" is the fallback passed to
   * ObjectUtils.callOrDefault.
   */
  String describeDevice(SupportUser user) {
    return ObjectUtils.callOrDefault(() -> user.getDeviceBrand() + " " + user.getDeviceModel(), "_");
  }
}
