package selvolix.smartalytics.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

/**
 * Builds the intents and pending intents the app sends.
 */
public class IntentFactory {

    /**
     * An intent for the component carrying the action: its name as intent action, its bundle as
     * extras, as {@link Action#fromIntent(Intent)} reads it.
     */
    public static Intent createIntent(Context context, Class<?> component, Action action) {
        Intent intent = new Intent(context, component);
        intent.setAction(action.getActionName());
        Bundle extras = action.toBundle();
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    /** As {@link #createIntent(Context, Class, Action)}, without a component, limited to this app. */
    public static Intent createIntentWithAction(Action action) {
        Intent intent = new Intent(action.getActionName());
        intent.setPackage(Session.getContext().getPackageName());
        Bundle extras = action.toBundle();
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    public static Intent activityIntent(Class<?> activityClass) {
        return new Intent(Session.getContext(), activityClass);
    }

    public static Intent activityIntentWithBundle(Context context, Class<?> activityClass, @Nullable Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    /** The launch intent of the installed package, or null if it has none. */
    @Nullable
    public static Intent fromTarget(String packageName) {
        return Session.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static PendingIntent broadcastPendingIntent(int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(Session.getContext(), requestCode, intent, withMutability(flags));
    }

    public static PendingIntent activityPendingIntent(int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(Session.getContext(), requestCode, intent, withMutability(flags));
    }

    /** Android 12 and later require one of the mutability flags; immutable unless one is given. */
    protected static int withMutability(int flags) {
        if ((flags & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE)) == 0) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /** Shares the app's store page as text. */
    public static Intent shareAppIntent() {
        return shareIntent("text/plain",
                "https://play.google.com/store/apps/details?id=" + Session.getContext().getPackageName(), null);
    }

    /** A send intent for the text; with a title it is wrapped in a chooser. */
    public static Intent shareIntent(String mimeType, String text, @Nullable String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return title != null ? chooserIntent(intent, title) : intent;
    }

    /** An e-mail intent to the address, given with or without "mailto:". */
    public static Intent sendToIntent(String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse(address.startsWith("mailto:") ? address : "mailto:" + address));
    }

    public static Intent chooserIntent(Intent intent, @Nullable CharSequence title) {
        return Intent.createChooser(intent, title);
    }

    public static Intent usageAccessIntent() {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    public static Intent batteryOptimizationIntent(String packageName) {
        return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
    }

    public static Intent playStoreIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static Intent writeSettingsIntent() {
        return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + Session.getContext().getPackageName()));
    }

    public static Intent overlayPermissionIntent() {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Session.getContext().getPackageName()));
    }

    public static Intent speechRecognizerIntent(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        return intent;
    }

    public static Intent getContentIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
