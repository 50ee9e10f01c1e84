package selvolix.smartalytics.evaluation.cards;

import android.os.Build;

import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;

import java.util.HashMap;
import java.util.Map;

/**
 * The device facts listed on the results page: each property is {name string id, icon id}, and
 * its value is read with getValue after refresh.
 */
public class DeviceInfoProvider {

    public static final int[][] properties = {
            {StringRes2.brand, DrawableRes2.ic_topic_hardware_cmp},
            {StringRes2.model, DrawableRes2.ic_topic_hardware_cmp},
            {StringRes2.android_version, DrawableRes2.ic_topic_security},
            {StringRes2.chipset, DrawableRes2.ic_cpu_load},
            {StringRes2.dev_total_ram, DrawableRes2.ic_topic_memory},
            {StringRes2.dev_total_storage, DrawableRes2.ic_topic_storage},
    };

    private static final Map<Integer, String> values = new HashMap<>();

    /**
     * Reads the current values.
     */
    public static synchronized void refresh() {
        values.put(StringRes2.brand, DeviceInfoUtils.getBrand());
        values.put(StringRes2.model, Build.MODEL);
        values.put(StringRes2.android_version, Build.VERSION.RELEASE);
        values.put(StringRes2.chipset, DeviceInfo.getChipset());
        values.put(StringRes2.dev_total_ram, DeviceInfoUtils.getTotalRamGb() + " GB");
        values.put(StringRes2.dev_total_storage, DeviceInfoUtils.getTotalStorageGb() + " GB");
    }

    public static synchronized String getValue(int nameId) {
        return values.get(nameId);
    }
}
