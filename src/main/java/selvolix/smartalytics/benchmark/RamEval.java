package selvolix.smartalytics.benchmark;

import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;

import java.util.Locale;

// memory load: share of the device RAM in use, in percent
public class RamEval extends CallableEvaluation<String> implements StatusReporter {

    public RamEval() {
        super(10509);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        double load = MemoryInfo.getUsedMemoryPercent();
        // a failed memory read gives no valid share
        report(this, String.format(Locale.US, "%.1f", load), (String v) -> !(load >= 0 && load <= 100), null);
        return getResult();
    }
}
