package selvolix.smartalytics.battery;

import android.os.Build;

import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.tool.models.StatusCode;

import java.io.File;
import java.util.Collection;

/**
 * CPU information: core count, chipset, core frequency, usage (212) and temperature (213).
 */
public class DeviceInfo extends Measurement<Measurement.ValueProvider> {

    public DeviceInfo() {
        register(StatusCode.CODE_212, DeviceInfo::getCpuUsage);
        register(StatusCode.CODE_213, DeviceInfo::getCpuTemperature);
    }

    public static String getCpuCores() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    public static String getCoreCount() {
        return getCpuCores();
    }

    public static String getChipset() {
        return Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : Build.HARDWARE;
    }

    /**
     * Current frequency of one core in MHz, "N/A" when it can't be read.
     */
    public static String getCoreFrequency(int core) {
        String khz = FileOps.readFirstToken("/sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq", "\\s");
        try {
            return String.valueOf(Long.parseLong(khz.trim()) / 1000);
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * Busy share of all cores in percent over a short interval, from /proc/stat; "N/A" when it
     * can't be read.
     */
    public static String getCpuUsage() {
        long[] first = readCpuTimes();
        if (first == null) {
            return "N/A";
        }
        try {
            Thread.sleep(360);
        } catch (InterruptedException e) {
            return "N/A";
        }
        long[] second = readCpuTimes();
        if (second == null || second[0] <= first[0]) {
            return "N/A";
        }
        double total = second[0] - first[0];
        double idle = second[1] - first[1];
        return Formats.formatDoubleFixed(100.0 * (total - idle) / total, 1);
    }

    /** {total, idle} jiffies of the "cpu" line, or null. */
    static long[] readCpuTimes() {
        String line = FileOps.readFirstToken("/proc/stat", "\n");
        if (line == null || !line.startsWith("cpu")) {
            return null;
        }
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            total += Long.parseLong(parts[i]);
        }
        // idle + iowait
        long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
        return new long[]{total, idle};
    }

    /**
     * Temperature of the first thermal zone whose type names the CPU, in °C with one decimal;
     * "N/A" when there is none.
     */
    public static String getCpuTemperature() {
        File[] zones = new File("/sys/class/thermal").listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones != null) {
            for (File zone : zones) {
                String type = FileOps.readFirstToken(new File(zone, "type").getPath(), "\\s");
                String temp = FileOps.readFirstToken(new File(zone, "temp").getPath(), "\\s");
                if (type == null || temp == null || !type.toLowerCase().contains("cpu")) {
                    continue;
                }
                try {
                    double value = Double.parseDouble(temp.trim());
                    // most kernels report millidegrees
                    return Formats.formatDoubleFixed(value > 1000 ? value / 1000 : value, 1);
                } catch (NumberFormatException e) {
                    // try the next zone
                }
            }
        }
        return "N/A";
    }

    @Override
    public boolean refresh(Collection<String> keys) {
        int count = 0;
        for (String key : keys) {
            ValueProvider method = measurementMethods.get(key);
            if (method != null) {
                store(key, method.get());
                count++;
            }
        }
        return count > 0;
    }
}
