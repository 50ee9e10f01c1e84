/*
 * Reports the app's restart count from the locally stored state record, together with the device
 * boot count from DeviceInfo2. A missing state record maps to -1, which completes with status "2".
 * Any count of zero or more completes with status "1", with RawValue holding the count and
 * deviceCounter the boot count.
 */
package selvolix.smartalytics.benchmark;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.StateRecord;

// the application reboot / restart monitor
public class RebootCounterCheck extends CallableEvaluation<String>
        implements StatusReporter {

    public RebootCounterCheck() {
        super(10505);
    }

    @Override
    public TestResult<String> call() throws Exception {

        markStart();
        String deviceCounter = DeviceInfo2.getBootCount();

        StateRecord state = LocalStorage.getState();
        long rebootCount = state != null ? state.getRebootCounter() : -1L;

        if (rebootCount >= 0) {
            completeWithMap("1", ObjectUtils.newHashMap(
                    "RawValue", rebootCount, "deviceCounter", deviceCounter));
        } else {
            completeWithStatus("2", "UnspecifiedError", "app reboot counter not available");
        }

        return getResult();
    }
}
