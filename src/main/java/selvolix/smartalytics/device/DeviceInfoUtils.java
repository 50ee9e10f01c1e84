/*
 * Gathers device facts from Build, Session and the memory, storage and display helpers into a
 * DeviceInfo. RAM and storage are reduced to whole-gigabyte values through SizeUnits buckets. The
 * telephony feature check runs only once; its result is cached in a static field and reused on
 * later calls.
 */
package selvolix.smartalytics.device;

import android.graphics.Point;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.Locale;

public class DeviceInfoUtils {
    private static Boolean telephonyCache;

    @Nullable
    public static String getBrand() {
        return Build.BRAND;
    }

    @NonNull
    public static DeviceInfo getDeviceInfo() {
        // Brand and model come from getBrand and getModel, so the model already has its whitespace
        // removed.
        DeviceInfo deviceInfo = new DeviceInfo(getBrand(), getModel());
        deviceInfo.setRam(getTotalRamGb());
        deviceInfo.setStorage(getTotalStorageGb());

        String screenSizeString = "";
        String displaySize = "";

        // Display metrics are read only on API level 17 and above. On older platforms both strings
        // stay empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Pair<Double, Point> largestDisplay = DisplayInfo.getLargestDisplay();
            // If the diagonal is missing, the resolution is skipped too. Locale.US keeps the
            // digits ASCII, giving strings such as "1080x2400".
            if (largestDisplay.first != null) {
	            double screenSize = largestDisplay.first;
	            screenSizeString = Formats.formatDoubleFixed(screenSize, 2);
	            if (largestDisplay.second != null) {
		            displaySize = String.format(Locale.US, "%dx%d",
		              largestDisplay.second.x, largestDisplay.second.y);
	            }
            }
        }
        deviceInfo.setProcessor(screenSizeString);
        deviceInfo.setBrand(displaySize);
        return deviceInfo;
    }


    public static String getBrandAndModel() {
        // A null brand or model is concatenated as the text "null".
        return getBrand() + " " + getModel();
    }

    @Nullable
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null && !model.isEmpty()) {
            // Removes every run of whitespace, so "Model X 7" becomes "ModelX7". Null or empty
            // models are returned unchanged.
            model = model.replaceAll("\\s+", "");
        }
        return model;
    }


    public static int getTotalRamGb() {
        // Shifting right by 20 turns bytes into whole mebibytes before the float conversion, and
        // dividing by 1024 then gives gibibytes. For example, 3,221,225,472 bytes become 3072 and
        // then 3.0, before bucketing.
        float gb = MemoryInfo.getTotalMemory() >> 20;
        return (int) SizeUnits.bucketValue(gb / 1024);
    }

    public static int getTotalStorageGb() {
        // refreshStats is called before every read of the total.
        StorageInfo.refreshStats();
        float gb = StorageInfo.getTotalBytes() >> 20;
        return (int) SizeUnits.bucketValue(gb / 1024);
    }

    public static boolean hasTelephony() {
        // Null means the feature has not been checked yet. After the first lookup, the package
        // manager is not queried again and the debug line is not logged again.
        if (telephonyCache == null) {
            telephonyCache = Session.getPackageManager().hasSystemFeature("android.hardware.telephony");
            Logger2.logDebug("checking telephony supported " + telephonyCache);
        }
        return telephonyCache.booleanValue();
    }
}
