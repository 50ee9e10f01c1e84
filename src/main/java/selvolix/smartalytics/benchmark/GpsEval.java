package selvolix.smartalytics.benchmark;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.result.TestResult;

import java.util.HashMap;
import java.util.Map;

// the gps receiver finds satellites; the evaluation ends when a satellite is used in a fix, or
// by its timeout
public class GpsEval extends CallableEvaluation<String> {

    protected LocationManager locationManager;
    protected GnssStatus.Callback gnssCallback;

    public GpsEval() {
        super(10604);
        tags = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public boolean isApplicable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            subject = context.getString(StringRes2.err_unsupported_feature);
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        locationManager = (LocationManager) Session.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            completeWithStatus("5", "HardwareUnavailable", "no gnss status");
            return getResult();
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            completeWithStatus("2", "DeviceSetupUnsuitable", "gps is turned off");
            return getResult();
        }
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                onSatellites(status);
            }
        };
        ThreadHelper.runOnMainThread(() -> {
            try {
                locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
            } catch (Exception e) {
                completeWithStatus("2", "Exception", e.toString());
            }
        });
        return getResult();
    }

    /**
     * Passes once at least one satellite is used in a fix; RawValue is the number of satellites
     * seen.
     */
    protected void onSatellites(GnssStatus status) {
        int used = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i)) used++;
        }
        if (used > 0) {
            Map<String, String> details = new HashMap<>();
            details.put("RawValue", String.valueOf(status.getSatelliteCount()));
            details.put("UsedInFix", String.valueOf(used));
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            completeWithMap("1", details);
        }
    }

    @Override
    public synchronized void completeWithStatus(String customStatus, String errCode, String msg) {
        // a timeout stops listening too
        if (locationManager != null && gnssCallback != null) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        super.completeWithStatus(customStatus, errCode, msg);
    }
}
