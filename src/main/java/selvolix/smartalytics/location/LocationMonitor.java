/*
 * Listens for position updates from one LocationManager provider and passes each fix to a
 * callback. A nested GNSS status callback records the satellite count from the latest status.
 * startMonitoring registers both listeners and stopMonitoring removes both. Failures in
 * startMonitoring are logged and those in stopMonitoring are dropped, and a batch of updates is
 * reduced to its first location.
 */
package selvolix.smartalytics.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.List;

public class LocationMonitor implements LocationListener {

    /**
     * The callback may be null, and then fixes are only logged.
     */
    Consumer<Location> callback;

    String provider = LocationManager.GPS_PROVIDER;

    /**
     * This and minDistance are handed unchanged to requestLocationUpdates as the minimum update
     * interval and distance.
     */
    long minTimeMillis;

    float minDistance;

    LocationManager locationManager;

    GnssCallback statusCallback;

    /**
     * This is written by the GNSS callback and stays 0 until the first status arrives.
     */
    protected int satelliteCount;


    public LocationMonitor(String locationProvider, long minTimeMillis, float minDistance, Consumer<Location> callback){
        this.provider = locationProvider;
        this.minTimeMillis = minTimeMillis;
        this.minDistance = minDistance;
        this.callback = callback;
        locationManager = (LocationManager) Session.getSystemService(Context.LOCATION_SERVICE);
    }

    public int getSatelliteCount(){
        return satelliteCount;
    }

    public void startMonitoring(){
        try {
            Logger2.logObjects(">locmon starting");
            locationManager.requestLocationUpdates(provider, minTimeMillis, minDistance, this);
            // Each start creates a new status callback, and stopMonitoring unregisters only the
            // most recent one.
            statusCallback = new GnssCallback();
            locationManager.registerGnssStatusCallback(statusCallback);
        } catch (Throwable t){
            Logger2.logObjects(">locmon start threw ", t);
        }
    }

    public void stopMonitoring(){
        try {
            locationManager.removeUpdates(this);
            locationManager.unregisterGnssStatusCallback(statusCallback);
        } catch (Throwable t) {

        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Logger2.logObjects(">locmon got ", location);
        if(callback!=null){
            callback.accept(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        Logger2.logObjects(">locmon enabled ", provider);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        Logger2.logObjects(">locmon disabled", provider);
    }

    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        if (locations==null || locations.isEmpty()) return;
        try {
            // An exception from the callback is swallowed on this batched path, unlike the
            // single-location path.
            onLocationChanged(locations.get(0));
        } catch (Throwable ignored){
        }
    }

    class GnssCallback extends GnssStatus.Callback {

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // This is the total number of satellites listed in the status, as GnssStatus reports
            // it.
            satelliteCount = status.getSatelliteCount();
        }
    }

}
