/*
 * Takes a single reading from the accelerometer, light and proximity sensors on request and stores
 * each as a string. refresh maps the requested status codes to the default sensors that
 * initSensors looks up, stores N/A for codes with no sensor, and registers this object as listener
 * on each distinct sensor. onSensorChanged records the first event from a sensor and then
 * unregisters it, so activeSensors holds only sensors still waiting for a reading. A new refresh
 * is refused while that map is not empty. One lazily created instance is shared.
 */
package selvolix.smartalytics.battery;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SensorMonitor extends Measurement implements SensorEventListener {

    private static SensorMonitor instance;

    protected SensorManager sensorManager;
    /**
     * Maps each status code to its sensor; the three accelerometer codes share one Sensor object.
     * initSensors rebuilds it whenever it is null or empty.
     */
    protected Map<String, Sensor> sensorsByName;
    /**
     * Sampling period in microseconds per sensor type, passed to registerListener.
     */
    protected Map<Integer, Integer> delayByType;
    /**
     * Sensors that are registered and still waiting for their first event, each mapped to one
     * requested code; filled by refresh and emptied by onSensorChanged.
     */
    protected Map<Sensor, String> activeSensors;

    private SensorMonitor() {
        super(
                StatusCode.CODE_228,
                StatusCode.CODE_229,
                StatusCode.CODE_230,
                StatusCode.CODE_303,
                StatusCode.CODE_302
        );

        initSensors();
        this.activeSensors = new ConcurrentHashMap<>();
    }

    public static synchronized SensorMonitor getInstance() {
        if (instance == null) {
            instance = new SensorMonitor();
        }
        return instance;
    }

    @Override
    public boolean refresh(Collection<String> parameters) {
        // While any sensor from an earlier refresh has not delivered an event, the call does
        // nothing, stores no N/A values and returns false.
        if (! this.activeSensors.isEmpty()) {
            Logger2.logDebug("already monitoring sensors " + this.activeSensors.size());
            return false;
        }
        // measuring is done in onSensorChanged

        initSensors();
        // Keys are Sensor objects, so requesting 228, 229 and 230 leaves a single accelerometer
        // entry mapped to the last of them; one event still stores all three axes.
        for (String parameter : parameters) {
            Sensor sensorForParam = sensorsByName.get(parameter);
            if (sensorForParam != null) {
                activeSensors.put(sensorForParam, parameter);
            } else {
                // Codes with no matching sensor, including codes this class does not know, get N/A
                // at once.
                store(parameter, "N/A");
            }
        }

        for (Sensor sensor: activeSensors.keySet()) {
            Integer sensorDelay = delayByType.get(sensor.getType());
            // Falls back to 2_000_000 µs when the type has no entry, which cannot happen for the
            // three types initSensors adds.
            sensorManager.registerListener(this, sensor,
                    sensorDelay != null ? sensorDelay : 2_000_000);
        }
        // Returns true even when no sensor was registered and every code was stored as N/A.
        return true;
    }

    public SensorManager getSensorManager() {
        return sensorManager;
    }

    protected void initSensors() {
        // Getting the manager for the first time also forces the sensor map to be rebuilt.
        if (sensorManager == null) {
            sensorManager = (SensorManager) Session.getSystemService(Context.SENSOR_SERVICE);
            sensorsByName = null;
        }
        // On a device with none of the three sensors the map stays empty, so the lookups repeat on
        // each refresh.
        if (sensorsByName == null || sensorsByName.isEmpty()) {
            sensorsByName = new HashMap<>();
            this.delayByType = new HashMap<>();

            Sensor mainAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (mainAccel != null) {
                sensorsByName.put(StatusCode.CODE_228.getCode(), mainAccel);
                sensorsByName.put(StatusCode.CODE_229.getCode(), mainAccel);
                sensorsByName.put(StatusCode.CODE_230.getCode(), mainAccel);
                // The accelerometer is sampled every 1 s, and light and proximity every 2 s.
                delayByType.put(mainAccel.getType(), 1_000_000);
            }

            Sensor mainLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (mainLight != null) {
                sensorsByName.put(StatusCode.CODE_303.getCode(), mainLight);
                delayByType.put(mainLight.getType(), 2_000_000);
            }

            Sensor mainProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (mainProximity != null) {
                sensorsByName.put(StatusCode.CODE_302.getCode(), mainProximity);
                delayByType.put(mainProximity.getType(), 2_000_000);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent == null) return;
        final float[] values;
        try {
            if (sensorEvent.values != null && sensorEvent.values.length > 0) {
                values = sensorEvent.values;
                switch (sensorEvent.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        // Axes x, y and z go to codes 228, 229 and 230, each passed through
                        // Formats.formatDoubleFixed with 2; an event with fewer than three values
                        // stores nothing.
                        if (values.length > 2) {
                            store(StatusCode.CODE_230.getCode(), Formats.formatDoubleFixed(values[2], 2));
                            store(StatusCode.CODE_229.getCode(), Formats.formatDoubleFixed(values[1], 2));
                            store(StatusCode.CODE_228.getCode(), Formats.formatDoubleFixed(values[0], 2));
                        }
                        break;
                    case Sensor.TYPE_PROXIMITY: {
                        final float max = sensorEvent.sensor.getMaximumRange();
                        // Any reading below the sensor's maximum range counts as NEAR; e.g. with a
                        // 5.0 cm range, 0.0 gives NEAR and 5.0 gives FAR.
                        boolean near = (values[0] < max);
                        String value = near ? "NEAR" : "FAR";
                        store(StatusCode.CODE_302.getCode(), value);
                        break;
                    }
                    case Sensor.TYPE_LIGHT:
                        // Stores the raw lux value with a unit suffix, such as "12.5 lx".
                        String value = values[0] + " lx";
                        store(StatusCode.CODE_303.getCode(), value);
                        break;
                    default: break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // one reading per sensor is enough, unregister after it
        sensorManager.unregisterListener(this, sensorEvent.sensor);
        // Unregistering and removal run even when reading the values threw, and once every pending
        // sensor is removed refresh accepts a new request.
        activeSensors.remove(sensorEvent.sensor);

        if (activeSensors.isEmpty()) {
            Logger2.logDebug("sensor monitoring ended");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // required by the listener interface
    }
}
