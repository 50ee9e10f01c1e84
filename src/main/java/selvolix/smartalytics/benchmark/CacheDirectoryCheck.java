/*
 * Runs the inherited storage speed evaluation against the removable sd card instead of its default
 * location, and is offered only on devices that report a non-empty removable sd card path.
 */
package selvolix.smartalytics.benchmark;

import android.content.Context;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.StatusReporter;

import java.io.File;
import java.util.Map;

// storage speed evaluation on the removable sd card
public class CacheDirectoryCheck extends StorageSpeedEval implements StatusReporter {

    public CacheDirectoryCheck() {
        super(10523);
    }

    @Override
    public boolean isApplicable(Context context) {
        String externalSd = StorageInfo.getRemovableSdcardPath();
        return externalSd != null && !externalSd.isEmpty();
    }

    @Override
    protected File findStorageDirectory(Map configuration) {

        String sdcardPath = StorageInfo.getRemovableSdcardPath();

        // The configured StorageDirectory_cfg is kept only if it is a non-null file that exists,
        // with the card path as fallback; the lookup runs inside ThreadHelper.callSafely with
        // Logger2::logObjects handling failures.
        return ThreadHelper.callSafely(() -> getConfigValue(configuration, "StorageDirectory_cfg",
                        new File(sdcardPath), (File f) -> f != null && f.exists()),
                Logger2::logObjects);
    }

    @Override
    protected long getFreeSpace() {
        // The size is the fixed defaultFileSize, not a free-space reading taken from the card.
        return defaultFileSize;
    }
}
