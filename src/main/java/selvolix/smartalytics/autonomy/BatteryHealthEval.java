package selvolix.smartalytics.autonomy;

import android.util.Log;

import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.battery.BatteryStats;

public class BatteryHealthEval extends BatteryProbeBase implements StatusReporter {

    public BatteryHealthEval() {
        super(10403);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStarted();
        String value = BatteryStats.getInstance().getHealthText();
        Log.w("bathlthEval"," battery found to be " + value);
        reportValue(this, value);
        return getResult();
    }
}
