/*
 * Connects Android sensor callbacks to an evaluation's presenter. initSensor fetches the
 * SensorManager and the default sensor of the evaluation's type. attach registers this object as
 * listener at samplingPeriod, or completes the evaluation with status "5" and broadcasts a message
 * when no sensor exists. onSensorChanged drops empty events and forwards the rest to onEvent,
 * which subclasses override. unregister removes the listener and clears the sensor field, which
 * isRegistered and isAvailable both read.
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.List;

public class SensorSampler<E extends SensorEval> extends EvalPresenter<E, Void> implements SensorEventListener {
    protected Sensor sensor;
    protected SensorManager sensorManager;
    /**
     * Microseconds, passed as the rate argument of registerListener.
     */
    protected int samplingPeriod;

    public SensorSampler(E evaluation, int samplingPeriod) {
        super(evaluation);
        this.samplingPeriod = samplingPeriod;
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    @Nullable
    public List<Sensor> getSensors() {
        // Null until initSensor has fetched the manager.
        return sensorManager != null ? sensorManager.getSensorList(((SensorEval) evaluation).sensorType) : null;
    }

    public boolean isAvailable() {
        return sensorManager != null && sensor != null;
    }

    /**
     * The sensor field doubles as the registration flag because unregister sets it to null.
     */
    public synchronized boolean isRegistered() {
        return sensor != null;
    }

    public synchronized void unregister() {
        // Does nothing if initSensor never ran, since no listener can have been registered then.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            this.sensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Skipping empty events lets subclasses read values[0] without their own check.
        if (event.values != null && event.values.length > 0) {
            onEvent(event);
        }
    }

    public synchronized void onEvent(SensorEvent event) {
    }

    public void initSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type, which makes
        // isAvailable false.
        this.sensor = sensorManager.getDefaultSensor(((SensorEval) evaluation).getSensorType());
    }


    @Override
    public void attach(Context context, ActivityHolder<KeyValue, ?> appHolder) {
        super.attach(context, appHolder);
        publishStatus();
        // The manager and sensor are looked up here unless isApplicable already did it and
        // unregister has not cleared the sensor since.
        if (sensorManager == null || sensor == null) {
            initSensor(context);
        }
        if (sensor != null) {
            // The int third argument is the sampling period in microseconds.
            sensorManager.registerListener(this, sensor, samplingPeriod);
        } else {
            // Completing with status "5" and code HardwareUnavailable ends the evaluation, and the
            // broadcast shows the same message to the user.
            String message = context.getString(SensorEval.noSensorMessage);
            ((SensorEval) evaluation).completeWithStatus("5", "HardwareUnavailable", message );
            ActivityLauncher.broadcastAction(new MessageAction(message));
        }
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * Accuracy changes are ignored; only readings drive the checks.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
