/*
 * Gathers storage facts. Partition and removable-card details come from parsing the output of the
 * shell commands "df" and "mount", run through ShellRunner with a ProcessOutputReader callback, or
 * from StorageManager volumes on newer APIs. refreshStats sums StatFs figures for a fixed set of
 * directories into static fields. The byte getters only return these cached values, so they stay 0
 * until refreshStats has run. Refreshes are throttled to one per 4 seconds.
 */
package selvolix.smartalytics.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class StorageInfo {

    /**
     * Written only by refreshStats and read by the byte getters.
     */
    private static long totalBytes;
    private static long availableBytes;
    private static long usedBytes;
    /**
     * elapsedRealtime, in milliseconds, of the last refresh that was not skipped.
     */
    private static long lastRefreshTime;

    /**
     * Columns of the "df" line mentioning the given partition, or null.
     */
    @Nullable
    public static String[] getPartitionStats(String pname) {
        try {
            ProcessOutputReader por = new ProcessOutputReader();
            ShellRunner.exec2("df", por);
            // The reader's collected output is split into lines.
            String[] entries = por.output.toString().split("\n");
            for (String entry : entries) {
                // Substring match; the first matching line wins.
                if (entry.contains(pname)) {
                    Logger2.logObjects(">strg ext sd load ", entry);
                    // Splits on runs of spaces, so "/dev/sda 100G 50G 50G /data" yields five
                    // columns.
                    String[] tag = entry.split("[ ]+");
                    return tag;
                }
            }
        } catch (Throwable t) {
            Logger2.logObjects("failed getting partition stats for ", pname, " due to ", t);
        }
        return null;
    }

    @Nullable
    public static String getRemovableSdcardPath() {
        try {
            // Below API 30 the mount table is parsed; from API 30 StorageVolume.getDirectory is
            // used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                ProcessOutputReader por = new ProcessOutputReader();
                ShellRunner.exec2("mount", por);
                String[] entries = por.output.toString().split("\n");
                for (String entry : entries) {
                    // The path starts just after " on " and ends at " type sdcard", or failing
                    // that at " type f2fs ".
                    int i = entry.indexOf(" on ") + 4;
                    int e = entry.indexOf(" type sdcard");
                    e = e < 0 ? entry.indexOf(" type f2fs ") : e;
                    if (i >= 0 && e >= 0) {
                        // Accepts /storage/ paths other than emulated or multi_user ones, or any
                        // /expand/ path.
                        if ((entry.contains("/storage/") && !entry.contains("emulated")
                                && !entry.contains("multi_user")) || entry.contains("/expand/"))
                            return entry.substring(i, e);
                    }
                }
            } else {
                StorageVolume s = getRemovableVolume();
                return s != null ? s.getDirectory().getAbsolutePath() : null;
            }
        } catch (Throwable t) {
            Logger2.logObjects("failed getting removable sdcard dir: ", t);
            return null;
        }
        return null;
    }

    @Nullable
    @RequiresApi
    public static StorageVolume getRemovableVolume() {
        StorageManager smgr = (StorageManager) Session.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume r = null;
        // If several volumes are removable, the last one in the list is returned.
        for (StorageVolume s : smgr.getStorageVolumes()) {
            if (s.isRemovable()) r = s;
        }
        return r;
    }

    public static long getTotalBytes() {
        return StorageInfo.totalBytes;
    }

    public static long getUsedBytes() {
        return StorageInfo.usedBytes;
    }

    public static boolean hasRemovableStorage() {
        boolean value;
        // From API 24 the volume query decides; older devices fall back to parsing mount output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            value = StorageInfo.getRemovableVolume() != null;
        } else {
            String rr = StorageInfo.getRemovableSdcardPath();
            value = rr != null && !rr.isEmpty();
        }
        return value;
    }

    public static synchronized void refreshStats() {

        long tm = SystemClock.elapsedRealtime();
        // The work is skipped only when all three totals are positive and the last refresh was at
        // most 4000 ms ago; any zero total forces a new read.
        if (StorageInfo.totalBytes > 0 && StorageInfo.availableBytes > 0 && StorageInfo.usedBytes > 0 &&
                (tm - StorageInfo.lastRefreshTime) <= 4000)
            return;

        StorageInfo.lastRefreshTime = tm;

        int i;
        List<StatFs> stats;
        // The loop below reads exactly these four entries.
        String[] dirs = {Environment.getDataDirectory().getAbsolutePath(),
                Environment.getRootDirectory().getAbsolutePath(), "/dev", "/cache"};
        stats = new ArrayList<StatFs>();
        for (i = 0; i < 4; i++) {
            try {
                // Directories that StatFs cannot read are left out of the sums.
                stats.add(new StatFs(dirs[i]));
            } catch (Exception exception) {
            }
        }
        // Reset before summing so totals are not added onto the previous refresh.
        StorageInfo.totalBytes = StorageInfo.availableBytes = 0;
        try {
            // From API 18 the long getters are used.
            if (Build.VERSION.SDK_INT >= 18) {
                for (StatFs sf : stats) {
                    StorageInfo.totalBytes += sf.getBlockCountLong() * sf.getBlockSizeLong();
                    StorageInfo.availableBytes += sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
                }
            } else {
                for (StatFs sf : stats) {
                    // Casting to long before multiplying keeps large partitions from overflowing
                    // int.
                    StorageInfo.totalBytes += (long) sf.getBlockCount() * sf.getBlockSize();
                    StorageInfo.availableBytes += (long) sf.getAvailableBlocks() * sf.getBlockSize();
                }
            }
        } catch (Exception ex) {
        }
        // If a StatFs call throws partway, the sums gathered up to that point are kept.
        StorageInfo.usedBytes = StorageInfo.totalBytes - StorageInfo.availableBytes;
    }

    public static long getAvailableBytes() {
        return StorageInfo.availableBytes;
    }

}
