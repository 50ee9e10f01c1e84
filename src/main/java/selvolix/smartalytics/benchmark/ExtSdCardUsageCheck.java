/*
 * Reports how full the removable sd card is, as a percent string. configure resolves the card
 * directory once, from StorageDirectory_cfg or the removable sd card path, and call later reads
 * the partition stats for that directory and takes one field as the used percentage. A missing
 * directory, a malformed field and any thrown error each complete with status "2" and a message.
 */
package selvolix.smartalytics.benchmark;

import android.content.Context;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

import java.io.File;
import java.util.Map;

// the usage of external / removable sd storage
// (the usage of sdcard memory in terms of % is returned)
public class ExtSdCardUsageCheck extends CallableEvaluation<String> {

    protected File storageDirectory;

    public ExtSdCardUsageCheck() {
        super(10522);
    }

    @Override
    public void configure(Map<String, ?> configuration) {
        super.configure(configuration);

        String sdcardPath = StorageInfo.getRemovableSdcardPath();
        // With no removable card path the fallback is null; the validator accepts only a non-null
        // file that exists.
        storageDirectory = getConfigValue(configuration, "StorageDirectory_cfg",
                sdcardPath != null ? new File(sdcardPath) : null, (File f) -> f != null && f.exists());
    }

    @Override
    public TestResult<String> call() throws Exception {

        markStart();

        if (storageDirectory != null) {

            try {
                String[] parts = StorageInfo.getPartitionStats(storageDirectory.getPath());
                // The second-to-last field of the stats is taken as the used share; a result with
                // fewer than two fields throws an index error, which the catch below reports.
                final String percentUsedString = (parts[parts.length - 2]);

                // A field such as "45%" passes, while "%" alone or "45" is reported as unexpected
                // output.
                if (percentUsedString.length() > 1 && percentUsedString.contains("%")) {
                    completeWithMap("1", ObjectUtils.newHashMap(
                            "RawValue", percentUsedString));
                } else {
                    completeWithStatus("2",
                            "UnspecifiedError",
                            "failed getting free space on ext sd card - unexpected 'df' output ");
                }
            } catch (Throwable exc) {
                Logger2.logObjects("failed ext sdcard usage load ", exc);
                completeWithStatus("2",
                        "UnspecifiedError",
                        "failed getting free space on ext sd card - " + exc.toString());
            }

        } else {
            completeWithStatus("2",
                    "UnfavorableEnvironment", "could not find ext sd card ");
        }

        return getResult();
    }

    @Override
    public boolean isApplicable(Context context) {
        String externalSd = StorageInfo.getRemovableSdcardPath();
        return externalSd != null && !externalSd.isEmpty();
    }
}
