package selvolix.smartalytics.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.concurrent.Callable;

/**
 * Holds the application context and the process-wide flags of the running app.
 */
public class Session {

    protected static volatile Context context;
    /** elapsed realtime at init, the base of {@link #getUptime()} */
    protected static long initTime = SystemClock.elapsedRealtime();
    protected static volatile boolean enabled;
    protected static volatile boolean disabled;
    protected static volatile String tag;
    protected static volatile Callable<String> tagProvider;

    /**
     * Stores the application context of the given context. Later calls replace it.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        initTime = SystemClock.elapsedRealtime();
    }

    public static Context getContext() {
        return context;
    }

    public static Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static AssetManager getAssets() {
        return context.getAssets();
    }

    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    /** true for a debuggable build */
    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** true when the installed version name marks a beta */
    public static boolean isBeta() {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null && versionName.toLowerCase().contains("beta");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Session.enabled = enabled;
    }

    /** milliseconds since {@link #init(Context)} */
    public static long getUptime() {
        return SystemClock.elapsedRealtime() - initTime;
    }

    /** the device's boot count, or 0 where the system does not tell it */
    public static int getBootCount() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 0);
    }

    public static int getTargetSdk() {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static int getPid() {
        return Process.myPid();
    }

    public static void setTag(String tag) {
        Session.tag = tag;
    }

    public static void setTagProvider(Callable<String> provider) {
        tagProvider = provider;
    }

    public static Callable<String> getTagProvider() {
        return tagProvider;
    }
}
