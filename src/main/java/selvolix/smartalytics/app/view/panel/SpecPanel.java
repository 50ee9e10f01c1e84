package selvolix.smartalytics.app.view.panel;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import selvolix.smartalytics.cards.DeviceSpecsUploader;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.theme3.AppTheme;

/**
 * A scrollable text panel listing this device's specs, as they are sent for a comparison.
 */
public class SpecPanel extends ViewWrapper<ScrollView> {

    public TextView text;

    public SpecPanel() {
        view = new ScrollView(Session.getContext());
        view.setBackgroundColor(AppTheme.getScreenBkColor());
        text = new TextView(Session.getContext());
        text.setTextColor(AppTheme.getTextColor());
        view.addView(text);
    }

    public void setPanelVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * The current specs of this device; null when they can't be collected.
     */
    @Nullable
    public JsonObject getSpecs() {
        try {
            return DeviceSpecsUploader.buildSpecs();
        } catch (Throwable t) {
            return null;
        }
    }
}
