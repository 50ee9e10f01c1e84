package selvolix.smartalytics.tool.core.identity;

import android.provider.Settings;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;

/**
 * The device identifier sent with the smid request.
 */
public class IdentityProvider {

    /**
     * The Android id of this app on this device, or null when it cannot be read.
     */
    public static String getIdentifier() {
        return ObjectUtils.callOrDefault(
                () -> Settings.Secure.getString(Session.getContentResolver(), Settings.Secure.ANDROID_ID), null);
    }
}
