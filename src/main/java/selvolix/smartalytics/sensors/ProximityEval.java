/*
 * Checks the proximity sensor by asking the user to cover it. Each reading with a positive
 * distance shows the instruction again. A reading of 0 unregisters the sampler and reports status
 * "1". runCheck completes with "1" directly.
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.Collections;

public class ProximityEval extends  SensorEval<String, ProximityEval.ProximitySampler> {
    public ProximityEval() {
        super(10302, Sensor.TYPE_PROXIMITY);
        presenter = new ProximitySampler(this, 500 * 1000);
    }

    public class ProximitySampler extends SensorSampler<ProximityEval> {
        public ProximitySampler(ProximityEval evaluation, int samplingPeriod) {
            super(evaluation, samplingPeriod);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap("1", Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> appHolder) {
            super.attach(context, appHolder);
            publish("prsTitle", context.getString(StringRes2.prox_sensor_title));
            publish("prsDescription", context.getString(StringRes2.prox_sensor_eval_cover_sensor));
            resultSink.accept(new KeyValue<>("prsAnimationShow", "ani_proximity.json"));
        }

        @Override
        public synchronized void onEvent(SensorEvent event) {
            // values[0] is the measured distance; only exactly 0 counts as covered.
            if (event.values[0] > 0) {
                publish("prsDescription", context.getString(StringRes2.prox_sensor_eval_cover_sensor));
            } else {
                unregister();
                onStatus("1");
            }

        }
    }
}
