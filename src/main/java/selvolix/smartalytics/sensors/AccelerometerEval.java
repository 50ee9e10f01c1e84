/*
 * Guides the user through holding the device so that each accelerometer axis in turn reads above
 * the threshold. On attach the sampler shows a title, the first instruction and an animation. Each
 * event updates per-axis peaks and counts how many leading axes have passed. It then shows the
 * live readings with the instruction for the next axis. Once all three have passed, it unregisters
 * and reports status "1" on the main thread. runCheck skips the interaction and completes with "1"
 * at once.
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.Collections;

public class AccelerometerEval extends SensorEval {
    public AccelerometerEval() {
        super(10303, Sensor.TYPE_ACCELEROMETER);
        // The sampling period of 500 * 1000 microseconds, that is 0.5 s, goes to
        // SensorManager.registerListener when the sampler attaches.
        presenter = new AccelerometerSampler(this, 500 * 1000);
    }

    public static class AccelerometerSampler extends SensorSampler<AccelerometerEval> {
        /**
         * Holds, per axis, the last absolute reading above the threshold, so a non-zero entry
         * always stays above it across later weaker events.
         */
        protected float[] peakValues = new float[]{0, 0, 0};
        /**
         * Readings are in m/s², so an axis passes only when it carries most of gravity's roughly
         * 9.8.
         */
        static float threshold = 8.00f;
        /**
         * Indexed by the number of axes detected so far, so entry 0 is shown until axis x passes,
         * then y's, then z's.
         */
        private static final int[] instructionIds = new int[]{
                StringRes2.accelerometer_eval_long_edge_up,
                StringRes2.accelerometer_eval_short_edge_up,
                StringRes2.accelerometer_eval_screen_up};

        public AccelerometerSampler(AccelerometerEval evaluation, int samplingRate) {
            super(evaluation, samplingRate);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap("1", Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> appHolder) {
            super.attach(context, appHolder);
            publish("prsTitle", context.getString(StringRes2.accelerometer_eval_title));
            String instruction = context.getString(instructionIds[0]);
            publish("prsDescription", instruction);
            resultSink.accept(new KeyValue<>("prsAnimationShow", "ani_accelerometer.json"));
        }

        @Override
        public synchronized void onEvent(SensorEvent event) {
            // axes count as detected only in order, each once its peak exceeded the threshold
            int detectedAxes = 0;
            // Limits the loop to three axes even if the event carries more values.
            int axes = Math.min(peakValues.length, event.values.length);
            for (int axis = 0; axis < axes; axis++) {
                float absValue = Math.abs(event.values[axis]);
                if  (absValue > threshold) {
                    peakValues[axis] = absValue;
                }

                // With peaks only on z, detectedAxes stays 0 because x has not passed; z's peak is
                // kept and counted in the same event once x and y have passed.
                if (peakValues[axis] > threshold && detectedAxes == axis) {
                    detectedAxes ++;
                }
            }
                // detectedAxes ranges from 0 to 3; below 3 it selects the instruction for the next
                // axis still to pass.
                if (detectedAxes < instructionIds.length) {
                    String values = String.format(context.getString(StringRes2.accelerometer_state_template),
                            String.format("%3.1f", event.values[0]),
                            String.format("%3.1f", event.values[1]),
                            String.format("%3.1f", event.values[2]));
                    String description = new StringBuilder(values).append("\n").append(context.getString(instructionIds[detectedAxes])).toString();
                    publish("prsDescription", description);
                } else {
                    // Unregistering first stops further events, so the status is reported once.
                    unregister();
                    ThreadHelper.runOnMainThread(() -> onStatus("1"));
                }

        }
    }
}
