package selvolix.smartalytics.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;

/**
 * The device's network connection state.
 */
public class NetworkStatus {

    /** true while the device has a connected network */
    public static boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = getManager();
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** the state of the network of the given ConnectivityManager.TYPE_* */
    @Nullable
    public static NetworkInfo getNetworkInfo(int networkType) {
        ConnectivityManager cm = getManager();
        return cm != null ? cm.getNetworkInfo(networkType) : null;
    }

    protected static ConnectivityManager getManager() {
        return (ConnectivityManager) Session.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
