/*
 * Sets up a charging evaluation that passes as soon as a USB or AC power source is detected. It is
 * offered on every device.
 */
package selvolix.smartalytics.autonomy;

import android.content.Context;
import android.os.BatteryManager;

import selvolix.smartalytics.evaluation.ManagedEvaluation;

public class ChargingEvalController extends ManagedEvaluation<String, ChargingEvalTask> {

    public ChargingEvalController() {
        super(10401);
        // The flags select wired chargers only, so isWireless is false for this presenter.
        this.presenter = new ChargingEvalTask(this, BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_AC);
    }

    @Override
    public boolean isApplicable(Context c) {
        return true;
    }
}
