package selvolix.smartalytics.alerts;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import selvolix.smartalytics.alerts.storage.FileSizeScanner;
import selvolix.smartalytics.alerts.storage.PartitionStatParser;
import selvolix.smartalytics.alerts.storage.ResourceCounter;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ShellRunner;
import selvolix.smartalytics.upkeep.model.AppStats;
import selvolix.smartalytics.upkeep.model.PartitionStat;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongConsumer;

/**
 * Storage use of the device for the cleanup screens. Sizes are in KiB unless a name says bytes.
 */
public class StorageStatsCollector {
    /** df mount points of the partitions, by index: 0 data, 1 system (system-as-root devices mount it at "/"). */
    static final String[][] PARTITION_MOUNTS = {{"/data"}, {"/system", "/"}};

    public static PartitionStat dataPartition;
    protected static TreeMap<String, PartitionStat> partitions = new TreeMap<>();

    public static ResourceCounter userAppStats = new ResourceCounter();
    public static FileSizeScanner audioScan = new FileSizeScanner("find . -type f ( -iname *.mp3 -o -iname *.m4a -o -iname *.ogg -o -iname *.wav -o -iname *.flac )",
            Environment.getExternalStorageDirectory());
    public static FileSizeScanner apkScan = new FileSizeScanner("find . -type f -iname *.apk", Environment.getExternalStorageDirectory());

    public static long imageKb;
    public static long videoKb;
    public static Long imageScanResult;
    public static Long videoScanResult;

    /**
     * Storage stats of each user app, by package name, from the last collect().
     */
    public static class StatType {
        static Map<String, AppStats> apps = new ConcurrentHashMap<>();

        public static Collection<AppStats> values() {
            return apps.values();
        }
    }

    /**
     * Gathers partitions, user apps, media and file scans, then runs onDone.
     */
    public static void collect(@Nullable Runnable onDone) {
        collectPartitions();
        collectUserApps();
        long[] images = sumMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageKb = images[0];
        imageScanResult = images[1];
        long[] videos = sumMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoKb = videos[0];
        videoScanResult = videos[1];
        audioScan.execute();
        apkScan.execute();
        if (onDone != null) {
            onDone.run();
        }
    }

    static void collectPartitions() {
        PartitionStatParser parser = new PartitionStatParser().setFilter(stat -> stat.getSize() > 0);
        ShellRunner.exec2("df -k", parser);
        partitions = parser.getPartitions();
        PartitionStat data = partitions.get("/data");
        if (data == null) {
            // df not readable: the data directory's file system stands in for it
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long size = statFs.getTotalBytes() >> 10;
            long avail = statFs.getAvailableBytes() >> 10;
            int percent = size > 0 ? (int) ((size - avail) * 100 / size) : 0;
            data = new PartitionStat("data", size, size - avail, avail, percent, "/data");
        }
        dataPartition = data;
    }

    /**
     * Used KiB of the partition with the given index (0 data, 1 system), 0 when unknown.
     */
    public static long getPartitionBytes(int index) {
        for (String mount : PARTITION_MOUNTS[index]) {
            PartitionStat stat = partitions.get(mount);
            if (stat != null) {
                return stat.getUsedSize();
            }
        }
        return 0;
    }

    static void collectUserApps() {
        ResourceCounter counter = new ResourceCounter();
        Map<String, AppStats> apps = new ConcurrentHashMap<>();
        if (Build.VERSION.SDK_INT >= 26) {
            StorageStatsManager manager = (StorageStatsManager) Session.getSystemService(Context.STORAGE_STATS_SERVICE);
            for (PackageInfo pack : Session.getPackageManager().getInstalledPackages(0)) {
                ApplicationInfo appInfo = pack.applicationInfo;
                if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                try {
                    StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, pack.packageName, Process.myUserHandle());
                    counter.addSample((stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes()) >> 10);
                    apps.put(pack.packageName, new AppStats(pack, stats));
                } catch (Exception e) {
                    // no usage access, or the app is gone
                    Logger2.logObjects(">stst app stats threw ", pack.packageName, e);
                }
            }
        }
        userAppStats = counter;
        StatType.apps = apps;
    }

    /** {KiB, count} of the media under the uri. */
    static long[] sumMedia(Uri uri) {
        long[] result = {0, 0};
        try (Cursor cursor = Session.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                result[0] += cursor.getLong(0) >> 10;
                result[1]++;
            }
        } catch (Exception e) {
            Logger2.logObjects(">stst media query threw ", uri, e);
        }
        return result;
    }

    /**
     * Cache bytes of the user apps from the last collect().
     */
    public static long getUserAppCacheBytes() {
        long total = 0;
        for (AppStats app : StatType.values()) {
            total += app.storage.getCacheBytes();
        }
        return total;
    }

    static Bundle trashedArgs() {
        Bundle args = new Bundle();
        if (Build.VERSION.SDK_INT >= 30) {
            args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        }
        return args;
    }

    /**
     * Passes the size in bytes of the trashed media (Android 11 and later; 0 before) to the
     * callback.
     */
    public static void computeRecycleBinSize(LongConsumer callback) {
        long bytes = 0;
        if (Build.VERSION.SDK_INT >= 30) {
            Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            try (Cursor cursor = Session.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, trashedArgs(), null)) {
                while (cursor != null && cursor.moveToNext()) {
                    bytes += cursor.getLong(0);
                }
            } catch (Exception e) {
                Logger2.logObjects(">stst trash query threw ", e);
            }
        }
        callback.accept(bytes);
    }

    /**
     * Deletes the trashed media, then runs onDone if given.
     */
    public static void clearRecycleBin(@Nullable Runnable onDone) {
        if (Build.VERSION.SDK_INT >= 30) {
            ContentResolver resolver = Session.getContentResolver();
            try {
                resolver.delete(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), trashedArgs());
            } catch (Exception e) {
                Logger2.logObjects(">stst trash delete threw ", e);
            }
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
