/*
 * Checks that a Wi-Fi scan finds nearby networks. call() blocks its thread. It fails early when
 * airplane mode is on and switches off Wi-Fi, or when the network location provider is disabled.
 * Otherwise it turns Wi-Fi on if needed, registers a receiver, starts a scan and polls every 100
 * ms until a result exists or the timeout passes. The receiver completes the evaluation through
 * onScanResults. The finally block turns Wi-Fi back off if call() enabled it and unregisters the
 * receiver; with no result at all, the evaluation fails as "UnfavorableEnvironment".
 */
package selvolix.smartalytics.connectivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.device.SystemSettings;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import io.selvolix.zinny.R;
import selvolix.smartalytics.result.TestResult;

import java.util.Collections;
import java.util.List;

public class WifiEvaluation extends CallableEvaluation<String> {
    protected WifiManager wifiManager;
    protected LocationManager locationManager;
    protected WifiScanReceiver scanReceiver;
    protected boolean wifiEnabledByUs;

    public WifiEvaluation() {
        super(10602);
        // Declares the fine-location permission for this evaluation.
        tags = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // Services come from Session at construction; a null WifiManager makes isApplicable return
        // false.
        if (wifiManager == null) {
            wifiManager = (WifiManager) Session.getSystemService(Context.WIFI_SERVICE);
        }
        if (locationManager == null) {
            locationManager = (LocationManager) Session.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public boolean isApplicable(Context context) {
        if (wifiManager == null) {
            // Sets the user-facing reason before reporting the evaluation as not applicable.
            subject = context.getString(R.string.err_unsupported_feature);
            return false;
        }
        return true;
    }

    @Override
    public TestResult<String> call() {
        Context context = Session.getContext();
        try {
            markStart();
            boolean airplaneMode = SystemSettings.isAirplaneModeOn(context);
            boolean moderatedByAirplaneMode = SystemSettings.getAirplaneModeRadios(context).contains(SystemSettings.RadioNames.getWifiRadio());
            // Fails only when airplane mode is on and Wi-Fi is among the radios it switches off;
            // the message is also broadcast to the UI.
            if (airplaneMode && moderatedByAirplaneMode) {
                String errorText = context.getString(R.string.warning_airplane_mode);
                completeWithStatus("5", "DeviceSetupUnsuitable", errorText);
                ActivityLauncher.broadcastAction(new MessageAction(errorText));
                // The finally block still runs; unregistering the null receiver throws and is
                // ignored.
                return getResult();
            }

            List<String> providers = locationManager.getProviders(true);
            // Scanning is attempted only when the network location provider is among the enabled
            // providers.
            if (!providers.contains(LocationManager.NETWORK_PROVIDER)) {
                String errorText = context.getString(R.string.wifi_eval_location_required);
                completeWithStatus("3", "DeviceSetupUnsuitable", errorText);
            } else {
                if (!wifiManager.isWifiEnabled()) {
                    // Remembered so the finally block switches Wi-Fi back off.
                    wifiEnabledByUs = true;
                    wifiManager.setWifiEnabled(true);
                }

                scanReceiver = new WifiScanReceiver();
                context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                wifiManager.startScan();
                long start = SystemClock.elapsedRealtime();
                // A timeoutMs of 100 or less falls back to 7000 ms; for example, 0 waits 7 s.
                long timeout = timeoutMs > 100 ? timeoutMs : 7000;
                // The receiver sets result on another thread, so the loop ends once completion
                // happens or time runs out.
                while (result == null && TimeUtils.elapsedSince(start) < timeout) {
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            Logger2.logException(">wifieval ex: ", e);
            completeWithStatus("2", "Exception", e.toString());
        } finally {
            if (wifiEnabledByUs) {
                try {
                    wifiManager.setWifiEnabled(false);
                } catch (Throwable e) {
                }
            }
            if (context != null) {
                try {
                    context.unregisterReceiver(scanReceiver);
                } catch (Throwable e) {
                }
            }
        }

        // Reached when polling timed out before the receiver completed the evaluation.
        if (result == null) {
            completeWithStatus("2", "UnfavorableEnvironment", "Wifi scan not completed.");
        }

        return getResult();
    }

    /**
     * Any non-empty scan list passes with status "1" and an empty map; an empty list gives status
     * "5".
     */
    public void onScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (!scanResults.isEmpty()) {
            for (ScanResult scan : scanResults) {
                int signalLevel = scan.level;
            }
            completeWithMap("1", Collections.EMPTY_MAP);
        } else {
            completeWithStatus("5", "UnfavorableEnvironment", UiUtils.getString2(R.string.wifi_eval_no_networks_nearby));
        }

        Logger2.logObjects("@#$ wifi scan complete");
    }

    class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logObjects(">wifiEval - act " + (intent != null ? intent.getAction() : " null intent"));
            // A later broadcast arriving after a result already exists doesn't complete the
            // evaluation again.
            if (!hasResult()) {
                onScanResults();
            }
        }
    }
}
