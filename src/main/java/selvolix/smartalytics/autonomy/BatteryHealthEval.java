/*
 * Reads the battery health text from BatteryStats, logs it and reports it as the result. markStart
 * runs first, and the finished result is then returned.
 */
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
        // Marked before reading, so the result's timing covers the read.
        markStart();
        String value = BatteryStats.getInstance().getHealthText();
        Log.w("bathlthEval"," battery found to be " + value);
        reportSimple(this, value);
        return getResult();
    }
}
