/*
 * Computes a battery autonomy figure by averaging chart values from the last eight days, counted
 * back from the start of the current UTC hour. When that average is not positive, it falls back to
 * the current discharge rate reading. markStart runs first, then exactly one completion call sets
 * the outcome: status "1" with a one-decimal RawValue for a positive value, or status "4" with an
 * InsufficientData hint. getResult returns that outcome.
 */
package selvolix.smartalytics.autonomy;

import android.util.Log;

import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.tool.core.TimeKeeper;

public class BatteryAutonomyProbe extends BatteryProbeBase implements StatusReporter {

    public BatteryAutonomyProbe() {
        super(10402);
    }

    @Override
    public TestResult<String> call() throws Exception {

        markStart();

        // look back eight days
        double value = BatteryStats.getAverageChartValue(TimeKeeper.getUtcHourStart() - 691200000L);
        // Zero and negative averages are treated as no data. An unavailable raw reading leaves
        // value as it is, so the else branch below reports insufficient data.
        if(value <= 0) {
            Log.i("bataut", "computed from battery records");
            String rawValue = BatteryStats.getInstance().getDischargeRateNow();
            if(!isUnavailable(rawValue)) {
                value = Parsers.parseDouble(rawValue);
            }
        }

        Logger2.logDebug("bataut value=" + value);

        if(value > 0) {
            completeWithMap(
                    "1",
                    ObjectUtils.newHashMap(
                            "RawValue",
                            Formats.formatDoubleFixed(value, 1)
                    )
            );
        } else {
            completeWithStatus(
                        "4",
                        "InsufficientData",
                        Session.getContext().getString(StringRes2.battery_autonomy_eval_not_ready_hint)
            );
        }

        return getResult();
    }
}
