package selvolix.smartalytics.evaluation.hardware;

import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;

// cpu temperature in degrees celsius
public class CpuTempEval extends CallableEvaluation<String> implements StatusReporter {

    public CpuTempEval() {
        super(10504);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        reportSimple(this, DeviceInfo.getCpuTemperature());
        return getResult();
    }
}
