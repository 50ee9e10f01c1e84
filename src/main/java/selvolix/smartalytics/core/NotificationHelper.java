package selvolix.smartalytics.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates notification channels and posts notifications on them.
 */
public class NotificationHelper {

    /** ids handed out to notifications posted without one */
    protected static final AtomicInteger nextId = new AtomicInteger(1000);

    /**
     * Creates the channel with default importance after the configurer has adjusted it.
     */
    public static void createChannel(String channelId, String name, @Nullable Consumer<NotificationChannel> configurer) {
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        if (configurer != null) configurer.accept(channel);
        getManager().createNotificationChannel(channel);
    }

    /**
     * Posts a notification with the text and small icon on the channel; the customizer may change
     * the builder before it is built. A null id gets a new one. Returns the id used.
     */
    public static int showNotification(String text, int iconRes, @Nullable Integer notificationId, String channelId,
                                       @Nullable Consumer<Notification.Builder> customizer) {
        Context context = Session.getContext();
        int id = notificationId != null ? notificationId : nextId.incrementAndGet();
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(iconRes)
                .setContentTitle(text)
                .setAutoCancel(true);
        if (customizer != null) customizer.accept(builder);
        getManager().notify(id, builder.build());
        return id;
    }

    protected static NotificationManager getManager() {
        return (NotificationManager) Session.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
