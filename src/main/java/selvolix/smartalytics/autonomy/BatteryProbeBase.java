/*
 * Base for battery evaluations: it forwards the check id to CallableEvaluation and reports itself
 * applicable only when the system provides a BatteryManager.
 */
package selvolix.smartalytics.autonomy;

import android.content.Context;
import android.os.BatteryManager;

import selvolix.smartalytics.evaluation.CallableEvaluation;

public abstract class BatteryProbeBase extends CallableEvaluation<String> {

    public BatteryProbeBase(int checkId) {
        super(checkId);
    }

    @Override
    public boolean isApplicable(Context context) {
        BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        return (bm != null);
    }
}
