/*
 * Answers permission and capability questions against the app-wide Session context, and starts
 * permission requests or settings screens. Several checks first test the running SDK level and
 * give a fixed answer on older platforms. Phone state and battery optimization count as allowed
 * below M, while usage stats count as not granted below KitKat. Brightness write access is checked
 * by actually writing a value rather than by looking up a permission.
 */
package selvolix.smartalytics.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.device.SystemSettings;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * checks whether the screen brightness can be written by raising it by one
     * and restoring the old value on success
     */
    public static boolean canWriteBrightness() {
        // A null reading means the brightness setting can't even be read, and that is reported as
        // no write access.
        Integer brightness = SystemSettings.getScreenBrightness();
        if (brightness != null) {
            // Checks access with a real write. A brightness of 120 is written as "121", and only
            // if that succeeds is "120" written back. A failed first write leaves the setting
            // unchanged.
            boolean result = SystemSettings.setScreenBrightness(String.valueOf(brightness + 1));
            if (result) {
                SystemSettings.setScreenBrightness(String.valueOf(brightness));
            }
            return result;
        }
        else {
            Logger2.logObjects(">permass  screen brightness can't even be read!");
        }
        return false;
    }

    /**
     * Checks against the Session context; the overload below takes the context from the caller.
     */
    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(Session.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasUsageStats() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) Session.getSystemService(Context.APP_OPS_SERVICE);
            Context ctx = Session.getContext();
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), ctx.getPackageName());
            // MODE_DEFAULT leaves the decision to the PACKAGE_USAGE_STATS permission check. Any
            // other mode counts as granted only when it is MODE_ALLOWED.
            granted = (mode == AppOpsManager.MODE_DEFAULT) ?
                    (ctx.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) :
                    (mode == AppOpsManager.MODE_ALLOWED);

            Logger2.logObjects(new Object[]{"------  usage stats granted= " + mode + " | " + granted});
        }
        return granted;
    }

    public static boolean isBackgroundRestricted() {
        // True only when the platform is above P and isDebuggable also holds.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P && PermissionUtils.isDebuggable();
    }

    public static boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isDebuggable() {
        // Tests ApplicationInfo.FLAG_SYSTEM in the app's own application flags.
        return (Session.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static void openSettings() {
        PermissionUtils.launchIntent(IntentFactory.writeSettingsIntent());
    }

    public static boolean hasPhoneStatePermission() {
        // Below M this is always true. From M through P, the READ_PHONE_STATE grant decides. Above
        // P, only the privileged phone-state permission counts, and only when
        // isBackgroundRestricted is true, so an app without the system flag on API 30 gets false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                        isGranted(Manifest.permission.READ_PHONE_STATE)) ||
                (isBackgroundRestricted() &&
                        isGranted("android.permission.READ_PRIVILEGED_PHONE_STATE"));
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity responder, int requestCode, String... permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(responder, permission)) {
                notGranted.add(permission);
            }
        }
        // Only permissions not yet granted are requested. When all are already granted, no request
        // is made, so the activity gets no result callback in that case.
        if (!notGranted.isEmpty()) {
            String[] array = notGranted.toArray(new String[notGranted.size()]);
            Logger2.logDebug("requesting permissions " + notGranted);
            ActivityCompat.requestPermissions(responder, array, requestCode);
        }
    }


    // returns true if no battery optimization might be applied for the given package
    public static boolean isBatteryOptimizationIgnored(String packageName) {
        boolean optimizationIgnored = true;
        // Battery optimization doesn't exist below M, so older platforms report it as ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) Session.getSystemService(Context.POWER_SERVICE);
            optimizationIgnored = powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return optimizationIgnored;
    }

    /**
     * Tries to launch the given intent
     **/
    public static void launchIntent(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped without error, which lets openSettings pass the factory result
        // on unchecked.
        if (intent != null) {
            ActivityLauncher.startActivity(intent);
        }
    }
}
