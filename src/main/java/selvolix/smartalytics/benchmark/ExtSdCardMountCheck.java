/*
 * Reports whether a removable sd card is mounted: a non-empty path completes with status "1" and
 * the path as RawValue, while a null or empty path completes with status "5" as
 * HardwareUnavailable.
 */
package selvolix.smartalytics.benchmark;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

// reports the path of a mounted removable sd card
public class ExtSdCardMountCheck extends CallableEvaluation<String> {

    public ExtSdCardMountCheck() {
        super(10521);
    }

    @Override
    public TestResult<String> call() throws Exception {

        markStart();

        String externalSd = StorageInfo.getRemovableSdcardPath();

        if (externalSd != null && !externalSd.isEmpty()) {
            completeWithMap("1", ObjectUtils.newHashMap(
                    "RawValue", externalSd));

        } else {
            completeWithStatus("5",
                    "HardwareUnavailable", "no external sd card mounted");
        }

        return getResult();
    }
}
