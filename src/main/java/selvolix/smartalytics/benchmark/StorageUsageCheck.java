package selvolix.smartalytics.benchmark;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.battery.StorageMonitor;

public class StorageUsageCheck extends CallableEvaluation<String> implements StatusReporter {

    public StorageUsageCheck() {
            super(10506);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();

        final int sizeFree = StorageMonitor.getFreeInternalMb();
        final int sizeTotal = StorageMonitor.getTotalInternalMb();
        final int sizeUsed = sizeTotal - sizeFree;
        // This is the used share, e.g. 16000 MB free of 64000 MB gives 75. A zero total gives NaN
        // or infinity here without throwing.
        final float percentUsed = (float) (100.0 * (double) sizeUsed / sizeTotal);
        final String percentUsedString = Formats.formatFloat(percentUsed, 0);

        // Both readings must be positive, so a zero used size is also reported as an invalid
        // reading.
        if (sizeTotal > 0 && sizeUsed > 0) {
            // UsedSpace holds the used megabytes.
            completeWithMap("1", ObjectUtils.newHashMap(
                    "RawValue", percentUsedString, "UsedSpace",
                        String.valueOf(sizeUsed)));

        } else {
            completeWithStatus("2",
                    "UnspecifiedError",
                    "invalid storage readings " + sizeTotal + " " + sizeFree);
        }

        return getResult();
    }
}
