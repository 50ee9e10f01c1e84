/*
 * Checks the ambient light sensor by asking the user to cover it. Every event updates the lowest
 * and highest lux seen and shows the current, minimum and maximum values under the instruction.
 * The check passes when the spread shows the sensor was covered and uncovered. The sampler then
 * unregisters and reports status "1". runCheck completes with "1" without any readings.
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.Collections;

public class LightSensorEval extends SensorEval<String, LightSensorEval.LightSensorSampler> {
    public LightSensorEval() {
        super(10301, Sensor.TYPE_LIGHT);
        presenter = new LightSensorSampler(this, 500 * 1000);
    }

    public static class LightSensorSampler extends SensorSampler<LightSensorEval> implements SensorEventListener {

        /**
         * Both stay null until the first event; onEvent sets them together.
         */
        protected Float minLight;
        protected Float maxLight;

        public LightSensorSampler(LightSensorEval evaluation, int samplingPeriod) {
            super(evaluation, samplingPeriod);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap("1", Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> appHolder) {
            super.attach(context, appHolder);
            publish("prsTitle", context.getString(StringRes2.light_sensor_eval_title));
            publish("prsDescription", context.getString(StringRes2.light_sensor_eval_cover_sensor));
            resultSink.accept(new KeyValue<>("prsAnimationShow", "ani_light.json"));
        }

        @Override
        public synchronized void onEvent(SensorEvent event) {
            // Events still queued after unregister cleared the sensor are dropped, so the status
            // is not reported twice.
            if (!isRegistered() ) {
                return;
            }
            // values[0] of a light sensor event is the illuminance in lux.
            float light = event.values[0];
            if (maxLight == null || maxLight < light) {
                maxLight = light;
            }
            if (minLight == null || minLight > light) {
                minLight = light;
            }
            describeLight(light);
            // passes once covering the sensor changed the light level enough
            if ((minLight == 0 && maxLight > 0) || maxLight / minLight > 10) {
                unregister();
                onStatus("1");
            }
        }

        /**
         * Rebuilds the whole description each time from the instruction, the current lux and the
         * running extremes.
         */
        public void describeLight(float light) {
            StringBuilder description = new StringBuilder(context.getString(StringRes2.light_sensor_eval_cover_sensor));
            description.append("\n");
            description.append(String.format(context.getString(StringRes2.light_sensor_eval_light_flux_template), String.format("%6.0f", light)));
            // onEvent assigns minLight and maxLight in the same call before calling here, so a
            // non-null maxLight means minLight is set as well.
            if (maxLight != null) {
                description.append("\n min ");
                description.append(String.format("%6.0f lx", minLight));
            }
            if (maxLight != null) {
                description.append("\n max ");
                description.append(String.format("%6.0f lx", maxLight));
            }
            publish("prsDescription", description.toString());
        }
    }

}
