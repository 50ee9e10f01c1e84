package selvolix.smartalytics.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

/**
 * Starts activities from the application context and sends the app's broadcasts.
 */
public class ActivityLauncher {

    /**
     * Sends the action within the app: the intent action is the action's name and the extras its
     * bundle, which {@link Action#fromIntent(Intent)} reads back.
     */
    public static void broadcastAction(Action action) {
        Context context = Session.getContext();
        Intent intent = new Intent(action.getActionName());
        intent.setPackage(context.getPackageName());
        Bundle extras = action.toBundle();
        if (extras != null) intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    public static void broadcast(Intent intent) {
        Session.getContext().sendBroadcast(intent);
    }

    /** Starts the intent from the application context, so in a new task. */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Session.getContext().startActivity(intent);
    }

    public static void startActivity(Class<?> activityClass) {
        startActivity(activityClass, null);
    }

    public static void startActivity(Class<?> activityClass, @Nullable Bundle extras) {
        Intent intent = new Intent(Session.getContext(), activityClass);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /** true from Android 8 (API 26) on, where an app in the background may not start services */
    public static boolean cantStartBkService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
