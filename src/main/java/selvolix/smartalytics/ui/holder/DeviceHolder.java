/*
 * Holds the views of a device card, looked up once by id, and lets the owner set the device name
 * and the description text.
 */
package selvolix.smartalytics.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.ResIds;

public class DeviceHolder extends ViewWrapper<View> {

    /**
     * The layout must contain all four ids; both image views are kept here, but this class never
     * sets them.
     */
    public DeviceHolder(View v) {
        this.view = v;

        deviceImage = v.findViewById(ResIds.device_image);
        deviceText = v.findViewById(ResIds.device_text);

        descriptionText = v.findViewById(ResIds.description_text);
        medalImage = v.findViewById(ResIds.medal_image);
    }

    protected ImageView deviceImage;
    protected TextView deviceText;

    protected TextView descriptionText;
    protected ImageView medalImage;

    public void setDescription(String text){
        descriptionText.setText(text);
    }

    public void setDeviceText(String text){
        deviceText.setText(text);
    }

}
