package selvolix.smartalytics.cards;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.models.data.PrerequisiteDataRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class DeviceLabels {

    public static final int[][] labelIconPairs = {
        {StringRes2.brand, DrawableRes2.ic_display},
        {StringRes2.model, DrawableRes2.ic_display},
        {StringRes2.dev_imei, DrawableRes2.ic_multitouch},
        {StringRes2.dev_cpu, DrawableRes2.ic_cpu_load},
        {StringRes2.dev_total_ram, DrawableRes2.ic_ram_load},
        {StringRes2.dev_total_storage, DrawableRes2.ic_storage_load_v}
    };

    private static Map<Integer, Callable<String>> labelSuppliers;
    private static Map<Integer, String> labelCache = new HashMap<>();

    @Nullable
    public static String getLabel(int stringResAddr) {
        String label = labelCache.get(stringResAddr);
        if (label == null) {
            try {
                label = labelSuppliers.get(stringResAddr).call();
                if (label != null) {
                    labelCache.put(stringResAddr, label);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return label;
    }

    @Nullable
    public static String getImei() {
        PrerequisiteDataRecord dat = SupervisorAgent.getPrerequisiteData();
        return dat != null ? dat.getImei() : null;
    }

    public static String getTotalRamText() {
        int rawRam = DeviceInfoUtils.getTotalRamGb();

        String template = Session.getContext().getString(StringRes2.gb_size_template);
        return Formats.formatWithDefaultLocale(template, rawRam);
    }

    public static String getTotalStorageText() {
        int rawStorage = DeviceInfoUtils.getTotalStorageGb();

        String template = Session.getContext().getString(StringRes2.gb_size_template);
        return Formats.formatWithDefaultLocale(template, rawStorage);
    }

    public static void registerLabels() {
        if (labelSuppliers == null) {
            labelSuppliers = ObjectUtils.newHashMap(
                    StringRes2.brand, (Callable<String>) DeviceInfo2::getBrand,
                    StringRes2.model, (Callable<String>) DeviceInfo2::getModel,
                    StringRes2.dev_imei, (Callable<String>) DeviceLabels::getImei,
                    StringRes2.dev_cpu, (Callable<String>) DeviceLabels::getCpuModel,
                    StringRes2.dev_total_ram, (Callable<String>) DeviceLabels::getTotalRamText,
                    StringRes2.dev_total_storage, (Callable<String>) DeviceLabels::getTotalStorageText
            );
        }
    }

    @Nullable
    public static String getCpuModel() {
        PrerequisiteDataRecord dat = SupervisorAgent.getPrerequisiteData();
        return dat != null ? dat.getCpuModel() : null;
    }
}
