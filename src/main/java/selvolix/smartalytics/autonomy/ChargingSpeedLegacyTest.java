/*
 * Registers an evaluation built with code 10411 whose presenter is a ChargingEvalTask given this
 * evaluation and 4; it applies to every device.
 */
package selvolix.smartalytics.autonomy;

import android.content.Context;

import androidx.annotation.NonNull;

import selvolix.smartalytics.evaluation.ManagedEvaluation;

public class ChargingSpeedLegacyTest extends ManagedEvaluation<String, ChargingEvalTask> {

    public ChargingSpeedLegacyTest() {
        super(10411);
        presenter = new ChargingEvalTask(this, 4);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        return true;
    }
}
