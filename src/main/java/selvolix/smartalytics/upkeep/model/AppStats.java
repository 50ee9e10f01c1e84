package selvolix.smartalytics.upkeep.model;

import android.app.usage.StorageStats;
import android.content.pm.PackageInfo;

/**
 * Storage use of one installed app.
 */
public class AppStats {
    public PackageInfo info;
    public StorageStats storage;

    public AppStats(PackageInfo info, StorageStats storage) {
        this.info = info;
        this.storage = storage;
    }
}
