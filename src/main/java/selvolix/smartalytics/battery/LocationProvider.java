/*
 * Takes a one-shot device location and reports its fields (time, coordinates, altitude, accuracy,
 * provider, speed, speed accuracy) under status-code keys, plus the GPS on/off state and a
 * satellite count. The constructor maps each key to a method that turns a Location into a string.
 * refresh remembers the requested keys and starts one location request through whichever mechanism
 * the API level offers, and onLocationReceived later runs the mapped methods for those keys.
 * requestPending prevents overlapping requests and is cleared by the result callback, by a failure
 * while issuing, or, on the PendingIntent path, by TimeoutTask. Satellite counts arrive separately
 * through GnssCallback or onSatelliteIntent.
 */
package selvolix.smartalytics.battery;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.actions.LocationReceiveAction;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class LocationProvider extends Measurement<Measurement.KeyedProvider<Location>> {

    private static LocationProvider instance;
    private LocationManager locationManager;
    /**
     * Keys from the latest refresh; a Vector guarded by the instance's monitor because
     * onLocationReceived and onSatelliteIntent read it on other threads.
     */
    private List<String> requestedKeys;
    /**
     * Set when a request is issued and cleared when a result, a failure or the timeout ends it;
     * refresh starts no new request while it is set.
     */
    private boolean requestPending;
    @RequiresApi(api = Build.VERSION_CODES.N)
    private GnssCallback gnssCallback;

    /**
     * Posted 24 s after a legacy requestSingleUpdate; if no fix has arrived it cancels the request
     * by passing an equal PendingIntent to removeUpdates.
     */
    class TimeoutTask implements Runnable {
        @Override
        public void run() {
            if (requestPending && locationManager != null) {
                Logger2.logAt("TRACE", "gps update timeout - cancelling request", (byte) 2);
                locationManager.removeUpdates(createPendingIntent());
            }
            // Cleared even when the manager is missing, so the next refresh can issue a request.
            requestPending = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    class GnssCallback extends GnssStatus.Callback {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (locationManager != null) {
                    // Unregisters itself on the first status it receives, so each registration
                    // yields at most one satellite count.
                    locationManager.unregisterGnssStatusCallback(this);
                }
                if (status != null) {
                    store(StatusCode.CODE_223.getCode(), String.valueOf(status.getSatelliteCount()));
                }
            }
        }
    }

    /**
     * Registers only when the monitor service's handler exists, fine location is granted and the
     * API is at least N; otherwise no count is stored from this path.
     */
    private void registerGnssCallback() {
        Handler handler = DeviceMonitorService.getHandler();
        if (handler != null) {
            if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locationManager.registerGnssStatusCallback(gnssCallback, handler);
                }
            }
        }
    }

    /**
     * The instance returned here is also the lock that refresh and the callbacks synchronize on.
     */
    public static synchronized LocationProvider getInstance() {
        if (instance == null)
            instance = new LocationProvider();
        return instance;
    }

    private LocationProvider() {
        super(
                StatusCode.CODE_224, StatusCode.CODE_227, StatusCode.CODE_222, StatusCode.CODE_225,
                StatusCode.CODE_232, StatusCode.CODE_226, StatusCode.CODE_223, StatusCode.CODE_233
        );
        // CODE_221 is not among the codes passed to super; adding it to defaultKeys lets refresh
        // count it as a location key.
        defaultKeys.put(StatusCode.CODE_221.getCode(), 24000L);
        // Each registration maps a key to a Location-to-string method that onLocationReceived
        // runs; CODE_233 and CODE_223 map to methods that ignore the location.
        register(StatusCode.CODE_224, this::getTimeString);
        register(StatusCode.CODE_221, this::getCoordinatesString);
        register(StatusCode.CODE_227, this::getAltitudeString);
        register(StatusCode.CODE_222, this::getAccuracyString);
        register(StatusCode.CODE_225, this::getProviderName);
        register(StatusCode.CODE_232, this::getSpeedString);
        register(StatusCode.CODE_226, this::getSpeedAccuracyString);
        register(StatusCode.CODE_233, this::getGpsState);
        register(StatusCode.CODE_223, this::getPlaceholderValue);

        locationManager = (LocationManager) Session.getSystemService(Context.LOCATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssCallback = new GnssCallback();
        }
        requestedKeys = new Vector<>();
    }

    /** Get the location provider matching the current location mode */
    protected String getLocationMode() {
        // LOCATION_MODE 1 (sensors only) or 3 (high accuracy) selects GPS; any other mode, or a
        // missing setting, which leaves 0, selects the network provider.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(Session.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Logger2.logAt("TRACE", "location mode " + locationMode, (byte) 2);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        final String gpsLocationProvider = (locationMode == 3 || locationMode == 1) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return gpsLocationProvider;
    }

    @Override
    public boolean
    refresh(@NonNull Collection<String> keys) {
        records.clear();

        boolean updateStarted = false;
        // Both fine and coarse permissions are required; with either missing nothing is requested
        // or stored and false is returned.
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || !PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger2.logAt("execution", "location permissions not granted!", (byte) 2);
        } else {
            // The key list is replaced under the lock so the callbacks never iterate a
            // half-updated list.
            synchronized (instance) {
                requestedKeys.clear();
                requestedKeys.addAll(keys);
            }
            // needed holds the requested keys that depend on a fix, e.g. a refresh for CODE_233
            // alone leaves it empty and only the GPS state is stored.
            List<String> needed = new ArrayList<>(defaultKeys.keySet());
            needed.remove(StatusCode.CODE_233.getCode()); // not a location key

            needed.retainAll(keys); // keep only the requested keys

            if (!requestPending && !needed.isEmpty()) {

                try {
                    // API 31 and later: one high-accuracy update with a 12 s interval, giving up
                    // after 24 s; the result goes to onLocationReceived on the AsyncTask pool.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        LocationRequest locationRequest = new LocationRequest.Builder(12000L)
                                .setQuality(LocationRequest.QUALITY_HIGH_ACCURACY)
                                .setMaxUpdates(1)
                                .setDurationMillis(24000L)
                                .build();
                        Logger2.logObjects(">gpsprb getting crt location ", locationRequest);
                        // Set before the call so a refresh that runs alongside this one sees the
                        // request as pending.
                        requestPending = true;
                        locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, locationRequest, null, AsyncTask.THREAD_POOL_EXECUTOR, this::onLocationReceived);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // getCurrentLocation introduced in SDK30
                        Logger2.logObjects(">gpsprb getting crt location ");
                        requestPending = true;
                        locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null,  AsyncTask.THREAD_POOL_EXECUTOR, this::onLocationReceived);
                    } else {
                        // Older releases need the monitor service's handler to post the timeout,
                        // so the service is started first; if its handler is not available yet, no
                        // request is made.
                        if (!DeviceMonitorService.isRunning()) { // activate background measurements
                            Launcher.startMonitor();
                        }
                        Handler handler = DeviceMonitorService.getHandler();
                        if (handler != null) {
                            TimeKeeper.getUtcTimeMillis();

                            String gpsLocationProvider = getLocationMode();
                            Logger2.logAt("TRACE", "retrieving location using " + gpsLocationProvider, (byte) 2);
                            // Same request code and intent as those used by TimeoutTask, so the
                            // timeout cancels this exact request.
                            PendingIntent pendingIntent = createPendingIntent();
                            try {
                                // request a single update
                                locationManager.requestSingleUpdate(gpsLocationProvider, pendingIntent);
                                requestPending = true; // track if we're waiting for an update

                                // post a timeout task for the update
                                handler.postDelayed(new TimeoutTask(), 24000L);
                                // Only this branch sets updateStarted, so on API 30 and later
                                // refresh returns false even when a request was issued.
                                updateStarted = true;

                            } catch (IllegalArgumentException illegalArgumentException) {
                                Logger2.logException("loc", illegalArgumentException, (byte) 4);
                            } catch (SecurityException securityException) {
                                Logger2.logException("loc", securityException, (byte) 4);
                            }
                        }
                    }

                } catch (Throwable t) {
                    // Any failure while issuing clears the pending flag so the next refresh can
                    // try again.
                    requestPending = false;
                    Logger2.logObjects(">gpsprb get crt location threw ", t);
                }

            } else if (requestPending) {
                Logger2.logDefault("TRACE", "already waiting for location");
            }

            // The satellite count is requested independently of whether a fix was needed.
            if (keys.contains(StatusCode.CODE_223.getCode())) {
                registerGnssCallback();
            }
            // get current state
            String code = StatusCode.CODE_233.getCode();
            if (keys.contains(code)) {
                // The GPS state comes straight from settings and needs no fix.
                store(code, this.getGpsState(null));
            }
        }

        return updateStarted;
    }

    /** Create the pending intent that receives the location update */
    @Nullable
    protected PendingIntent createPendingIntent() {
        // Request code 7241 with FLAG_UPDATE_CURRENT returns the same PendingIntent for this
        // intent on every call; it is mutable so the system can add the location to its extras.
        Intent i = IntentFactory.createIntentWithAction(new LocationReceiveAction());
        return PendingIntent.getService(Session.getContext(), 7241, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    protected String getTimeString(Location location) {
        return String.valueOf(location.getTime());
    }

    protected String getCoordinatesString(Location location) {
        return String.valueOf(location.getLatitude()) + " , " + String.valueOf(location.getLongitude());
    }

    protected String getAltitudeString(Location location) {
        // Optional fields return null when the location lacks them; onLocationReceived then stores
        // N/A.
        return location.hasAltitude() ? String.valueOf(location.getAltitude()) : null;
    }

    protected String getSpeedString(Location location) {
        return location.hasSpeed() ? String.valueOf(location.getSpeed()) : null;
    }

    protected String getAccuracyString(Location location) {
        return location.hasAccuracy() ? String.valueOf(location.getAccuracy()) : null;
    }

    public String getGpsState(Location location) {
        final String gpsMode = getLocationMode();
        // ON only when getLocationMode picks the GPS provider; the location argument is unused,
        // which is why refresh passes null.
        return gpsMode != null ? (LocationManager.GPS_PROVIDER.equals(gpsMode) ? "ON" : "OFF") : "N/A";
    }

    protected String getSpeedAccuracyString(Location location) {
        // Speed accuracy exists only from API 26, so the version test comes first and
        // short-circuits the call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasSpeedAccuracy() ? String.valueOf(location.getSpeedAccuracyMetersPerSecond()) : null;
    }

    protected String getProviderName(Location location) {
        return location.getProvider();
    }

    /* when a location is received */
    public void onLocationReceived(@Nullable Location location) {
        Logger2.logObjects(">gpsprb recv location ", location);
        // Cleared even for a null location so the next refresh can issue a request; a null fix
        // stores nothing.
        requestPending = false;

        if (location == null)
            return;

        synchronized (instance) {
            if (requestedKeys != null) {

                // Every requested key with a mapped method is stored, e.g. a fix without altitude
                // stores N/A for the altitude key; keys without a mapping are skipped.
                for (String key : requestedKeys) {
                    KeyedProvider<Location> provider = super.measurementMethods.get(key);
                    if (provider != null) {
                        String value = provider.get(location);
                        if (value == null || value.isEmpty())
                            value = "N/A";
                        store(key, value);
                    }
                }
            }
        }
    }

    public static boolean hasSatellitesExtra(Intent intent) {
        return intent.hasExtra("satellites");
    }

    /* when an intent with satellite info is received */
    public void onSatelliteIntent(Intent intent) {
        synchronized (instance) {
            String code = StatusCode.CODE_223.getCode();
            // remove returns true only the first time, so the count is stored at most once per
            // refresh that requested it; a missing extra gives 0.
            if (requestedKeys != null && requestedKeys.remove(code)) {
                // report satellite count
                store(code, String.valueOf(intent.getIntExtra("satellites", 0)));
            }
        }
    }

    /**
     * The satellite key maps here, so a location fix yields N/A for it; real counts come from
     * GnssCallback or onSatelliteIntent.
     */
    public String getPlaceholderValue(Location location) {
        return "N/A";
    }

}
