package selvolix.smartalytics.evaluation.hardware;

import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;

// cpu load in percent over a short interval
public class CpuLoadEval extends CallableEvaluation<String> implements StatusReporter {

    public CpuLoadEval() {
        super(10503);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        reportSimple(this, DeviceInfo.getCpuUsage());
        return getResult();
    }
}
