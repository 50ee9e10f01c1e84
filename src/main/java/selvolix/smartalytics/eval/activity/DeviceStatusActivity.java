/*
 * Opening this Markdown screen resets DeviceStatusController.statusNewFlag to false. A failure in
 * that reset is logged and doesn't stop the screen.
 */
package selvolix.smartalytics.eval.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.activity.MarkdownActivity;

/**
 * Opening this screen clears DeviceStatusController.statusNewFlag. Markdown display is left entirely to
 * MarkdownActivity.
 */
public class DeviceStatusActivity extends MarkdownActivity {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Runs after super.onCreate, so the flag is cleared only once the Markdown screen has
            // been set up.
            DeviceStatusController.statusNewFlag.setValue(Boolean.valueOf(false));
        } catch (Throwable e) {
            Logger2.logError("@devstat onCreate threw ", e);
        }
    }
}
