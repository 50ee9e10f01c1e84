/*
 * Asks the user to rotate the device about each gyroscope axis in turn, x, then y, then z. Every
 * event compares the angular rates against 1 rad/s and advances a counter that persists across
 * events. While fewer than three axes have passed, it shows the live rates and the instruction for
 * the next axis. After the third it unregisters and reports status "1" on the main thread.
 * runCheck completes with "1" directly.
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.app2.items.KeyValue;

import java.util.Collections;

public class GyroscopeEval extends SensorEval {
    public GyroscopeEval() {
        super(10307, Sensor.TYPE_GYROSCOPE);
        presenter = new GyroscopeSampler(this, 500 * 1000);
    }

    public static class GyroscopeSampler extends SensorSampler<GyroscopeEval> {
        private static final int[] instructionIds = new int[]{
                StringRes2.gyroscope_eval_short_edge,
                StringRes2.gyroscope_eval_long_edge,
                StringRes2.gyroscope_eval_screen_up};
        /**
         * Counts axes passed so far, from 0 to 3; it also indexes instructionIds while below 3.
         */
        int alignedAxes = 0;

        public GyroscopeSampler(GyroscopeEval evaluation, int samplingRate) {
            super(evaluation, samplingRate);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap("1", Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> appHolder) {
            super.attach(context, appHolder);
            publish("prsTitle", context.getString(StringRes2.gyroscope_eval_title));
            String instruction = context.getString(instructionIds[0]);
            publish("prsDescription", instruction);
        }

        @Override
        public synchronized void onEvent(SensorEvent event) {
            // Caps the loop at three axes even if the event carries more values.
            int axes = Math.min(3, event.values.length);
            Logger2.logObjects("@#$ gyro axes:", axes);
            // axes have to be rotated in order; each counts once its rate exceeded 1 rad/s
            for (int axis = 0; axis < axes; axis++) {
                // One event can advance several axes: rates (1.5, 1.2, 0.3) with alignedAxes 0
                // pass x, then y, and leave the count at 2.
                if  (Math.abs(event.values[axis]) > 1f && alignedAxes == axis) {
                    alignedAxes++;
                }
            }
            // At 3 the instruction index would run past the array, so that value leads to
            // completion instead.
            if (alignedAxes < 3) {
                    String values = String.format(context.getString(StringRes2.gyroscope_state_template),
                            String.format("%3.1f", event.values[0]),
                            String.format("%3.1f", event.values[1]),
                            String.format("%3.1f", event.values[2]));
                    String description = new StringBuilder(values).append("\n").append(context.getString(instructionIds[alignedAxes])).toString();
                    publish("prsDescription", description);
                } else {
                    unregister();
                    ThreadHelper.runOnMainThread(() -> onStatus("1"));
                }

        }
    }
}
