/*
 * Base for the sensor evaluations, holding the Android sensor type that its SensorSampler
 * presenter looks up. Applicability is decided by letting the presenter find the SensorManager and
 * the default sensor of that type. Both completion paths unregister the sampler before passing the
 * result on, so no more events arrive afterwards. When no presenter is set, completion does
 * nothing.
 */
package selvolix.smartalytics.sensors;

import android.content.Context;
import android.hardware.Sensor;

import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;

import java.util.List;
import java.util.Map;

public abstract class SensorEval <T,A extends SensorSampler> extends ManagedEvaluation<T,A> {
    protected int sensorType;
    /**
     * String resource shown as the subject here and as the message when SensorSampler.attach finds
     * no sensor.
     */
    public static final int noSensorMessage = StringRes2.err_no_sensor;

    public SensorEval( int id, int sensorType) {
        super(id);
        this.sensorType = sensorType;
    }

    @Override
    public boolean isApplicable(Context context) {
        // The subject is set to the no-sensor message before the check, whatever its outcome.
        subject = context.getString(noSensorMessage);
        List<Sensor> sensorList = null;
        // the sensor is only initialised while the presenter has no sensor yet
        if (presenter != null) {
            if (!((SensorSampler) presenter).isAvailable()) {
                ((SensorSampler) presenter).initSensor(context);
            }
            sensorList = ((SensorSampler) presenter).getSensors();
        }
        // True only with a non-empty sensor list for this type and a default sensor found; without
        // a presenter it is false.
        return sensorList != null && ! sensorList.isEmpty() && ((SensorSampler) presenter).isAvailable();
    }

    @Override
    public String getSubject() {
        return subject;
    }

    int getSensorType() {
        return sensorType;
    }

    @Override
    public A getPresenter() {
        return (A) super.getPresenter();
    }

    @Override
    public void configure(Map<String, ?> properties) {
        super.configure(properties);
    }

    @Override
    public void completeWithMap(String status, Map<String, T> resultMap) {
        // Unregistering first keeps further sensor events from reaching a completed evaluation.
        if (presenter != null) {
            ((SensorSampler) presenter).unregister();
            super.completeWithMap(status, resultMap);
        }
    }

    @Override
    public void completeWithStatus(String status, String code, String msg) {
        if (presenter != null) {
            ((SensorSampler) presenter).unregister();
            super.completeWithStatus(status, code, msg);
        }
    }

}
