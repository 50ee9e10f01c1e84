/*
 * Gets one fused location fix on demand and publishes its coordinates, accuracy and fix time as
 * measurement values under three status codes. refresh rebuilds the record set for the selected
 * codes that have a registered formatter. It then asks the fused provider for a single
 * high-accuracy update, which is delivered later as a broadcast to this app. onLocationReceived
 * fills each record through its formatter and clears the pending-request marker. The marker is
 * static and set by refresh, which blocks new requests for 30 seconds unless a location has
 * arrived since.
 */
package selvolix.smartalytics.location2;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class LocationSampler extends Measurement<Measurement.KeyedProvider<Location>> {

    /**
     * Single shared instance, created on first use by getInstance.
     */
    private static LocationSampler instance;
    private FusedLocationProviderClient fusedClient;

    /**
     * Time since boot, in milliseconds, of the last request sent; 0 means no request is pending.
     */
    private static long lastRequestMillis;

    private LocationSampler() {
        super(StatusCode.CODE_234, StatusCode.CODE_235, StatusCode.CODE_236);
        register(StatusCode.CODE_234, this::formatLatLon);
        register(StatusCode.CODE_235, this::formatAccuracy);
        register(StatusCode.CODE_236, this::formatTime);

        Context ctx = Session.getContext();
        fusedClient = LocationServices.getFusedLocationProviderClient(ctx);
    }

    public static synchronized LocationSampler getInstance() {
        if(instance == null) instance = new LocationSampler();
        return instance;
    }

    /**
     * Issues a request for a single fused location update, delivered as a broadcast.
     */
    @Override
    public boolean refresh(Collection<String> selectedCodes) {
        long now = SystemClock.elapsedRealtime();
        // Example: a request sent at 100000 ms and a new call at 120000 ms gives a difference of
        // 20000, below 30000, so the call is ignored. onLocationReceived sets the marker to 0,
        // which lets the next call through at once.
        if( now - lastRequestMillis < 1000 * 30 ) {
            Logger2.logDebug("fused loc req is pending; ignoring new call");
            return false;
        }
        // The records are rebuilt even when no request is sent later, for example when permission
        // is missing.
        records.clear();

        for(String code : selectedCodes) {
            // Codes this measurement does not own are skipped.
            if(!defaultKeys.containsKey(code)) continue;
            records.put(code, new MeasurementRecord());
        }

        boolean ret = false;
        if( !records.isEmpty() && PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ) {
            // One high-accuracy fix, with the request expiring after 30 seconds to match the
            // throttle window.
            LocationRequest request = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setExpirationDuration(TimeUnit.SECONDS.toMillis(30))
                    .setNumUpdates(1);
            PendingIntent pi = createPendingIntent();
            fusedClient.requestLocationUpdates(request, pi);
            // The marker is set only after a request has actually gone out.
            lastRequestMillis = now;
            ret = true;
        }
        return ret;
    }

    public String formatLatLon(Location loc) {
        // Receives the fixed location handed to onLocationReceived.
        return Formats.format2("%f , %f" , loc.getLatitude() , loc.getLongitude());
    }

    public String formatAccuracy(Location loc) {
        return Formats.formatDoubleFixed(loc.getAccuracy() , 0);
    }

    public String formatTime(@NonNull Location loc) {
        // Location.getTime is UTC milliseconds since the epoch, printed as a plain number.
        return String.valueOf(loc.getTime());
    }

    /**
     * Limiting the intent to this app's package keeps the broadcast inside the app. The fixed
     * request code 8137 with FLAG_UPDATE_CURRENT makes repeated calls reuse and update the same
     * PendingIntent. FLAG_MUTABLE lets the location service add its result to the intent.
     */
    PendingIntent createPendingIntent() {
        Intent i = new Intent("fd_tool.LOCATION_RECEIVED_ACTION");
        i.setPackage(Session.getContext().getPackageName());
        PendingIntent ret = IntentFactory.broadcastPendingIntent(8137, i,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return ret;
    }

    public void onLocationReceived(Location location) {
        // Cleared before the null check, so a request that ends with no location still allows a
        // new request right away.
        lastRequestMillis = 0;

        if( location == null ) return;

        // Only keys rebuilt by the last refresh are filled.
        for(String key : records.keySet() ) {
            KeyedProvider<Location> facet = measurementMethods.get(key);
            if( facet != null ) {
                String value = facet.get(location);
                // A formatter that returns null or an empty string is stored as "N/A".
                if(value == null || value.isEmpty()) value = "N/A";
                store(key,  value );
            }
        }
    }
}
