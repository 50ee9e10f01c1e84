/*
 * Reads the battery temperature text from BatteryStats, logs it and reports it as the result. The
 * start is marked first, and the result is returned after reporting.
 */
package selvolix.smartalytics.autonomy;

import android.util.Log;

import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.battery.BatteryStats;

public class BatteryTempEval extends BatteryProbeBase implements StatusReporter {

    public BatteryTempEval() {
        super(10404);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        String value = BatteryStats.getInstance().getTemperatureText();
        Log.w("battemp","value ="+value);
        reportSimple(this, value);
        return getResult();
    }
}
