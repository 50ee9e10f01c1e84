package selvolix.smartalytics.bot;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import selvolix.smartalytics.cards.DiagnosticsState;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.net.BackendApi;

import java.util.Map;

/**
 * The last token the backend accepted is remembered, so the same token is not sent again.
 */
public class FcmTokenManager {
    private static PrefItem<String> fcmTokenSetting = new PrefItem<>("lastSavedFcmToken", String.class);

    /**
     * The outer try covers only registering the listeners. Errors raised later inside a callback
     * are handled in that callback or not at all.
     */
    public static void initFirebase(){
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                try {
                    // getResult throws for a failed task; the catch below logs that at level 4.
                    String fcmToken = task.getResult().toString();
                    Logger2.logObjects(">pscli fcm token=" + fcmToken);
                    // The token is sent only when it differs from the saved one. It is saved only
                    // after a successful send, so a failed send is retried on the next start.
                    if (fcmToken != null && !fcmToken.equals(fcmTokenSetting.getValue())) {
                        Logger2.logObjects(">pscli sending token");
                        // The network call runs on the pool, off the completion callback.
                        ThreadHelper.executeOnThreadPool(() -> {
                            boolean done = BackendApi.sendFirebaseToken(fcmToken);
                            if (done) {
                                Logger2.logObjects(">pscli token sent");
                                fcmTokenSetting.setValue(fcmToken);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger2.logLevel(">pscli firebase init error: " + e.toString(), (byte) 4);
                }
            });

            FirebaseInstallations.getInstance().getId().addOnCompleteListener(t -> {
                String vbId = t.getResult();
                if (vbId != null && !vbId.isEmpty()) {
                    Logger2.logObjects(">pscli vilebase id ", vbId);
                    IdentityStore.putValue("firebaseId", vbId);
                }
            });

            FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(task -> {
                try {
                    Logger2.logLevel(">pscli FCM subcribed to topic", (byte) 3);
                } catch (Exception e) {
                }
            });
        } catch (Exception e) {
            Logger2.logLevel(">pscli firebase init error: " + e.toString(), (byte) 4);
        }
    }

    /**
     * Logs every received pair at level 2. An "action" of "sample" triggers a synchronous sample,
     * and other action values are ignored. Only messages without an action are treated as remote
     * diagnostic requests.
     */
    public static void onMessageReceived(@NonNull Context context, @NonNull Map<String, String> receivedData) {
        for (Map.Entry<String, String> de : receivedData.entrySet()) {
            Logger2.logLevel(">pscli msg data = " + de.getKey() + "=" + de.getValue(), (byte) 2);
        }

        String msgType = receivedData.get("action");

        if (msgType != null) {
            switch (msgType) {
                case "sample": {
                    Launcher.sampleSynchronously(context);
                    break;
                }
            }
        } else {
            handleRemoteDiagnostic(receivedData);
        }
    }

    static void handleRemoteDiagnostic(@NonNull Map<String, String> receivedData) {
        String remoteDiagnostic = receivedData.get("remoteDiagnostic");
        if (remoteDiagnostic != null) {
            try {
                // parseBoolean gives true only for "true" in any case. Every other value,
                // including garbage, means off.
                Boolean rdValue = Boolean.parseBoolean(remoteDiagnostic);
                boolean t = DiagnosticsState.isFeedActive();
                // This is rdValue != t, so the state flips only when it differs from the request,
                // and repeated messages are harmless.
                if ((rdValue && !t) || (t && !rdValue)) {
                    DiagnosticsState.toggleFeed();
                }
            } catch (Throwable throwable) {
                Logger2.logError(">pscli chg fed state threw ", throwable);
            }
        }
    }
}
