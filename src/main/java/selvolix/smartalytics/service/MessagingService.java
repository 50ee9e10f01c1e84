/*
 * Receives Firebase Cloud Messaging callbacks. Each push is logged and tracked, and its data map
 * is handed to FcmTokenManager. A new token is logged and passed to
 * AppsFlyerTracker.updateUninstallToken. Dropped messages are only logged.
 */
package selvolix.smartalytics.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import selvolix.smartalytics.bot.FcmTokenManager;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.trackers.AppsFlyerTracker;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {


    @Override
    public void onDeletedMessages() {
        Logger2.logAt("push", "!!!!!deleted messages!!", (byte) 3);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger2.logAt("push","$$$ push received !", (byte) 3);
        Analytics2.trackName("pushReceived");
        Map<String,String> data = message.getData();
        // The data map goes to FcmTokenManager only when the message carries one; the log and
        // pushReceived tracking above happen either way.
        if (data!=null) {
            FcmTokenManager.onMessageReceived(this,data);
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger2.logAt("push","token:"+token,(byte) 3);
        AppsFlyerTracker.updateUninstallToken(token);
    }


}
