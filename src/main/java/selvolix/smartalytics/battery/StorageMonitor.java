/*
 * Reports internal and SD card storage sizes as text and locates a removable SD card directory.
 * Internal figures come from StorageInfo after a stats refresh. SD card figures come from StatFs
 * on the directory found by findSdCard, which is cached in a static field that AppMonitor also
 * reads. The instance registers five providers keyed by status codes. refresh runs the requested
 * providers, stores each result and logs any provider that throws.
 */
package selvolix.smartalytics.battery;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.models.StatusCode;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StorageMonitor extends Measurement<Measurement.ValueProvider> {

    private static StorageMonitor instance;
    /**
     * Cached once found; it stays null until a search succeeds, so failed searches repeat on every
     * availability check.
     */
    private static File sdCardDir;

    /**
     * A volume in any of these states counts as available, including states where its files cannot
     * be read, such as checking or shared.
     */
    private static List<String> mountStates = Arrays.asList(
            Environment.MEDIA_MOUNTED,              // mounted as read/write
            Environment.MEDIA_MOUNTED_READ_ONLY,    // mounted read-only
            Environment.MEDIA_CHECKING,
            Environment.MEDIA_NOFS,                 // file system is blank or unsupported
            Environment.MEDIA_SHARED                // unmounted and shared over USB
    );

    @Deprecated
    public static void findSdCard() {
        // Returns at once after the first successful search.
        if (sdCardDir != null) return;

        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            // Primary external storage counts only when it is removable and its state is in
            // mountStates.
            if (Environment.isExternalStorageRemovable()) {
                String state = Environment.getExternalStorageState();
                if (mountStates.contains(state)) {
                    sdCardDir = externalStorageDirectory;
                }
            }
            if (sdCardDir == null) {
                // look for a removable volume below /storage
                File rootDir = new File("/storage");
                File[] files = rootDir.listFiles();
                if (files == null) return;
                for (File file : files) {
                    if (file.isDirectory()) {
                        // From API 21 the first directory reported as removable wins; an
                        // IllegalArgumentException, thrown for a path that is not on a known
                        // volume, counts as not removable.
                        if (Build.VERSION.SDK_INT >= 21) {
                            boolean removable;
                            try {
                                removable = Environment.isExternalStorageRemovable(file);
                            } catch (IllegalArgumentException e) {
                                removable = false;
                            }
                            if (removable) {
                                sdCardDir = file;
                                break;
                            }
                        } else {
                            // Before API 21 there is no break, so the last readable directory in
                            // listing order is kept.
                            if (file.canRead()) {
                                sdCardDir = file;
                            }
                        }
                    }
                }
            }
        }
    }

    public static String getInternalStorageText() {
        StorageInfo.refreshStats();
        // Shifting by 20 turns bytes into MiB, rounding down; e.g. 5368709120 >> 20 is 5120,
        // giving "5120 MB". The figure is available bytes.
        long totalStorageMb = StorageInfo.getAvailableBytes() >> 20;
        return totalStorageMb + " MB";
    }

    public static synchronized StorageMonitor getInstance() {
        if (instance == null) instance = new StorageMonitor();
        return instance;
    }

    public static int getTotalInternalMb() {
        StorageInfo.refreshStats();
        // The int cast holds any size below 2^31 MiB.
        int mb = (int) (StorageInfo.getTotalBytes() >> 20);
        return mb;
    }

    public static int getFreeInternalMb() {
        StorageInfo.refreshStats();
        int mb = (int) (StorageInfo.getAvailableBytes() >> 20);
        return mb;
    }

    public static String getSdCardTotalText() {
        String result = "N/A";
        try {
            if (isSdCardAvailable()) {
                StatFs statFs = new StatFs(sdCardDir.getAbsolutePath());
                long totalMb;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Total bytes are divided twice by 1024; e.g. 7634944 blocks of 4096 bytes
                    // give 29824 MB. The branch for releases before API 18 casts to long before
                    // multiplying, so the product cannot overflow int.
                    totalMb = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                } else {
                    totalMb = (long) statFs.getBlockCount() * statFs.getBlockSize();
                }
                totalMb = totalMb / 1024 / 1024;
                result = totalMb + " MB";
            }
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot stat; the result then
            // stays N/A.
            Logger2.logAt("parameter_sampling", "failed measuring sd card", (byte) 4);
            Logger2.logException("parameter_sampling", e, (byte) 4);
        }
        return result;
    }

    public static String getSdCardFreeText() {
        String result = "N/A";
        try {
            if (isSdCardAvailable()) {
                StatFs statFs = new StatFs(sdCardDir.getAbsolutePath());
                long freeMb;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Counts blocks available to the app, which can be fewer than the free blocks.
                    freeMb = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                } else {
                    freeMb = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                }
                freeMb = freeMb / 1024 / 1024;
                result = freeMb + " MB";
            }
        } catch (IllegalArgumentException e) {
            Logger2.logAt("parameter_sampling", "failed measuring sd card fs: " + e.toString(), (byte) 4);
        }
        return result;
    }

    public static File getSdCardDir() {
        return sdCardDir;
    }

    public static String getLowMemoryFlag() {
        String result = "NO";
        // YES depends only on StorageInfo.hasRemovableStorage, not on free space.
        if (StorageInfo.hasRemovableStorage()) result = "YES";
        return result;
    }

    public static String getFreeInternalText() {
        int totalMb = getFreeInternalMb();
        return totalMb + " MB";
    }

    @Deprecated
    public static boolean isSdCardAvailable() {
        // Runs the search on each call until a directory is cached.
        findSdCard();
        boolean result = false;
        if (sdCardDir != null) {
            // From API 21 the card's own state must be in mountStates; on earlier releases
            // readability decides.
            if (Build.VERSION.SDK_INT >= 21) {
                String sdCardState = Environment.getExternalStorageState(sdCardDir);
                result = mountStates.contains(sdCardState);
            } else {
                result = sdCardDir.canRead();
            }
        }
        return result;
    }

    private StorageMonitor() {
        // CODE_216 and CODE_217 both report available internal space, one from the long value and
        // one from the int value of getFreeInternalMb.
        register(StatusCode.CODE_216, StorageMonitor::getInternalStorageText);
        register(StatusCode.CODE_217, StorageMonitor::getFreeInternalText);
        register(StatusCode.CODE_218, StorageMonitor::getLowMemoryFlag);
        register(StatusCode.CODE_219, StorageMonitor::getSdCardTotalText);
        register(StatusCode.CODE_220, StorageMonitor::getSdCardFreeText);
    }

    @Override
    public boolean refresh(Collection<String> parameters) {
        records.clear();
        for (String param : parameters) {
            Measurement.ValueProvider method = measurementMethods.get(param);
            if (method != null) {
                measure(param, method);
            }
        }
        // Returns true however many parameters matched or succeeded.
        return true;
    }

    protected void measure(String param, Measurement.ValueProvider method) {
        // A provider that throws is logged and leaves no record for its parameter, while the
        // others still run.
        try {
            String value = method.get();
            store(param, value);
        } catch (Exception e) {
            Logger2.logObjects(">stgprb measurement failed for ", param, " due to ", e);
        }
    }


}
