/*
 * Checks the magnetometer-based orientation by asking the user to turn the device over. Each
 * geomagnetic rotation vector event becomes a rotation matrix and then azimuth, pitch and roll in
 * radians, shown in whole degrees. The roll is stored as the start angle only once the device lies
 * near flat, face up or face down. The check passes when the roll later differs from that start by
 * more than π − 0.4 rad, about 157°. The sampler then unregisters and reports status "1".
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.Collections;

public class CompassEval extends SensorEval<String, CompassEval.CompassSampler> {
    public CompassEval() {
        super(10304, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        presenter = new CompassSampler(this, 500 * 1000);
    }

    public class CompassSampler extends SensorSampler<CompassEval> {
        /**
         * Float.MAX_VALUE marks that no start angle has been taken yet; onEvent sets it at most
         * once.
         */
        protected float initialAngle = Float.MAX_VALUE;
        /**
         * Holds a 3×3 rotation matrix as nine values, the size getRotationMatrixFromVector fills
         * and getOrientation reads.
         */
        float[] rotationMat = new float[9];
        float[] orient = new float[3];

        public CompassSampler(CompassEval evaluation, int samplingPeriod) {
            super(evaluation, samplingPeriod);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap("1", Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> appHolder) {
            super.attach(context, appHolder);
            publish("prsTitle", context.getString(StringRes2.compass_eval_title));
            publish("prsDescription", context.getString(StringRes2.compass_eval_instruction));
            // Any error thrown while sending the animation key is handed to Logger2.logObjects
            // instead of ending attach.
            ThreadHelper.runSafely((ThrowingRunnable) () -> {
                resultSink.accept(new KeyValue<>("prsAnimationShow", "ani_compass.json"));
            }, e -> Logger2.logObjects(e));
        }

        @Override
        public synchronized void onEvent(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(rotationMat, event.values);
            SensorManager.getOrientation(rotationMat, orient);
            // Index 2 of the getOrientation output is the roll, the rotation about the device's y
            // axis.
            float angle = orient[2];
            StringBuilder values = new StringBuilder();
            for (float v : orient) {
                // Converts radians to floored degrees in four-character fields, e.g. −0.5 rad →
                // −28.6° → floor −29 → " -29".
                values.append(String.format("%4.0f", Math.floor(v * 180 / Math.PI)));
            }
            double absA = Math.abs(angle);
            // the start angle is only taken while the device lies close to flat
            if (initialAngle == Float.MAX_VALUE &&
                    (absA < 0.2f || (Math.PI - absA) < 0.2f)) {
                initialAngle = angle;
                Log.i("compass eval", "init angle: " + String.format("%6.3f", initialAngle));
            }
            if (initialAngle != Float.MAX_VALUE) {
                float angleDiff = angle - initialAngle;
                Log.i("compass eval", "angleDiff " + String.format("%6.3f", angleDiff));
                // π − 0.4 ≈ 2.742 rad; a start of 0.1 and a roll of 2.9 give a difference of 2.8,
                // which passes.
                if (Math.abs(angleDiff) > Math.PI - 0.4f) {
                    unregister();
                    onStatus("1");
                    // Returning here skips publishing a description once the check has passed.
                    return;
                }
            }
            publish("prsDescription", new StringBuilder(context.getString(StringRes2.compass_eval_instruction))
                    .append("\n")
                    .append(String.format(context.getString(StringRes2.compass_eval_angle_template), values.toString())).toString());
        }
    }

}
