/*
 * A card with an icon and an open button. Clicking the button launches whatever intent was last
 * passed to setIntent. Until an intent is set, the click does nothing.
 */
package selvolix.smartalytics.upkeepui.cards;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.modules.IdRes2;
import selvolix.smartalytics.modules.LayoutRes2;

public class ChatbotRedirectCard extends ViewWrapper {

    protected ImageView iconImage;
    protected TextView openButton;
    /**
     * Intent to launch on click; may be set or replaced at any time after construction.
     */
    Intent pendingIntent;

    public ChatbotRedirectCard() {
        view = UiUtils.inflateView(LayoutRes2.view_chatbot_redirection);
        iconImage = view.findViewById(IdRes2.icon_image);
        openButton = view.findViewById(IdRes2.open_button);
        openButton.setOnClickListener(this::onOpenClick);
    }

    public void setIntent(Intent intent ) { pendingIntent = intent; }

    public void onOpenClick(View v) {
        if (pendingIntent != null)
            startActivitySafely(pendingIntent);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public TextView getOpenButton() {
        return openButton;
    }

    /**
     * Writes a fixed debug log line, then hands the intent to ActivityLauncher. A null intent is
     * dropped after the log line.
     */
    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
