/*
 * Reports Wi-Fi state keyed by status code: MAC address, enabled and connected flags, SSID, link
 * speed, signal strength, frequency and standard, plus three values that need a network scan.
 * Direct values are read from WifiManager's connection info during refresh. The scan-based codes
 * share the EMPTY_METHOD marker; when any is requested, refresh registers ScanReceiver and starts
 * a scan. When results arrive the receiver unregisters itself and runs scan in the background,
 * which stores the nearby-network count, the connected network's capabilities and its BSSID, so
 * those records appear only after refresh has returned.
 */
package selvolix.smartalytics.battery;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.NetworkStatus;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.location2.WifiScanner;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.tool.core.BackgroundTasks;
import selvolix.smartalytics.tool.models.CacheEntry;
import selvolix.smartalytics.tool.models.StatusCode;

import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiMeasurement extends Measurement<Measurement.ValueProvider> {
    /**
     * One shared instance marks the scan-based codes; refresh compares providers against it to
     * defer those codes.
     */
    public final static ValueProvider EMPTY_METHOD = Measurement::emptyValue;
    private static WifiMeasurement instance;
    protected WifiManager wifiManager;
    protected ScanReceiver scanReceiver;

    private WifiMeasurement() {
        register(StatusCode.CODE_421, this::getMacAddressSafe);  // get mac

        register(StatusCode.CODE_408, this::isWifiEnabled);  // check wifi enabled
        register(StatusCode.CODE_409, this::isNetworkConnected);  // check device is connected to AP
        register(StatusCode.CODE_412, this::getSsid);  // get connected network name
        register(StatusCode.CODE_413, this::getLinkSpeed);  // check link speed, Mbps
        register(StatusCode.CODE_414, this::getRssi2);  // check Wi-Fi signal strength
        register(StatusCode.CODE_416, this::getFrequency);  // get frequency
        register(StatusCode.CODE_422, this::getWifiStandard);  // get 802.11 standard

        register(StatusCode.CODE_418, EMPTY_METHOD);  // get bssid from list of available networks
        register(StatusCode.CODE_411, EMPTY_METHOD); // get number of available networks
        register(StatusCode.CODE_417, EMPTY_METHOD); // get capabilities string of connected network

        // Obtains the manager and a fresh receiver; refresh calls it again whenever the manager is
        // still null.
        initWifi();
    }


    public static boolean isEmpty(String str) {
        return "".equalsIgnoreCase(str);
    }

    public static synchronized WifiMeasurement getInstance() {
        if (instance == null) {
            instance = new WifiMeasurement();
        }
        return instance;
    }

    @Override
    public boolean refresh(Collection<String> argv) {
        // Retries acquisition when the constructor could not obtain the manager.
        if (wifiManager == null) {
            initWifi();
        }
        records.clear();
        boolean wifiScan = false;
        // collect values
        for (String key : argv) {
            ValueProvider method = measurementMethods.get(key);
            if (method != null) {
                // values for these keys are stored once the scan results arrive
                if (EMPTY_METHOD.equals(method)) {
                    wifiScan = true;
                    continue;
                }
                store(key, method.get());
            }
        }
        if (wifiScan) {
            try {
                // Any failure starting the scan is swallowed, so refresh still returns true and
                // the direct values stored above remain.
                startScan(scanReceiver);
            } catch (Throwable e) {
            }
        }
        return true;
    }

    //409
    public String isNetworkConnected() {
        NetworkInfo networkInfo = NetworkStatus.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected() ? "YES" : "";
    }

    //421
    @NonNull
    public String getMacAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String address = wifiInfo != null ? wifiInfo.getMacAddress() : null;

        // Falls back to the wlan0 interface's hardware address when the connection info gives
        // none.
        if (address == null || isEmpty(address)) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : interfaces) {
                    String ifaceName = networkInterface.getName();
                    if (ifaceName.equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes != null) {
                            StringBuilder res1 = new StringBuilder();
                            // Each byte is formatted and appended, then the final character is
                            // removed before the result is used.
                            for (byte b : macBytes) {
                                res1.append(String.format(TimeFormatter.US_LOCALE, "", b));
                            }
                            if (res1.length() > 0) {
                                res1.deleteCharAt(res1.length() - 1);
                                address = res1.toString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return address != null ? address : "";
    }

    public String getMacAddressSafe() {
        String mac = getMacAddress();
        return mac != null || "".equals(mac) ? mac : "";
    }

    //416
    public String getFrequency() {
        WifiInfo wifi = wifiManager.getConnectionInfo();
        // Frequency needs API 21; zero or negative frequencies are reported as empty.
        if (wifi != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int freq = wifi.getFrequency();
            if (freq > 0) {
                return String.format(TimeFormatter.US_LOCALE, "", freq, "");
            }
        }
        return "";
    }

    //412
    public String getSsid() {
        WifiInfo wifi = wifiManager.getConnectionInfo();
        if (wifi != null) {
            String result = wifi.getSSID();
            if (result != null && !result.startsWith("")) {
                // Surrounding quotes are stripped before the SSID is returned.
                return Converters.stripQuotes(result);
            }
        }
        return "";
    }

    //413
    public String getLinkSpeed() {
        WifiInfo wifi = wifiManager.getConnectionInfo();
        if (wifi != null) {
            int speedMbps = wifi.getLinkSpeed();
            // Zero or negative link speeds are reported as empty.
            return speedMbps > 0 ? String.valueOf(speedMbps) : "";
        } else {
            return "";
        }
    }

    public String isWifiEnabled() {
        return wifiManager.isWifiEnabled() ? "YES" : "";
    }

    //414
    public String getRssi2() {
        int rssi = wifiManager.getConnectionInfo().getRssi();
        // Values of -100 or lower are empty: -101 gives an empty value while -65 gives "-65".
        return rssi > -100 ? String.valueOf(rssi) : "";
    }

    //422
    public String getWifiStandard() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String result = "";
        // Before API 30 the standard is unavailable and the result stays empty; unknown standards
        // also end empty through the default branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int standard = wifiInfo.getWifiStandard();
            switch (standard) {
                case ScanResult.WIFI_STANDARD_LEGACY:
                    result = "";
                    break;
                case ScanResult.WIFI_STANDARD_11N:
                    result = "";
                    break;
                case ScanResult.WIFI_STANDARD_11AC:
                    result = "";
                    break;
                case ScanResult.WIFI_STANDARD_11AX:
                    result = "";
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    protected void initWifi() {
        wifiManager = (WifiManager) Session.getSystemService(Context.WIFI_SERVICE);
        scanReceiver = new ScanReceiver();
    }

    public void scan() {
        // get nearby networks from Wi-Fi scan
        String capabilities = "";
        String bssid = "";
        int nearbyCount;

        try {
            Set<String> availableNetworks = new HashSet<>();
            List<ScanResult> results = wifiManager.getScanResults();

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String currentSsid = null;
            if (wifiInfo != null) {
                // The connected SSID is unquoted so it can be compared with the scan results' SSID
                // field.
                currentSsid = Converters.stripQuotes(wifiInfo.getSSID());
            }

            for (ScanResult result : results) {
                if (result.SSID != null) {
                    // The set counts distinct SSIDs, so several access points sharing one name
                    // count once.
                    availableNetworks.add(result.SSID);
                    // For the connected network the last matching result wins for capabilities and
                    // BSSID; capabilities of length 0 or 1 are ignored.
                    if (result.SSID.equals(currentSsid)) {
                        String resultCaps = result.capabilities;
                        if (resultCaps != null && resultCaps.length() > 1) {
                            capabilities = resultCaps;
                        }
                        if (result.BSSID != null) {
                            bssid = result.BSSID;
                            new CacheEntry<>(bssid, 300_000L);
                        }
                    }
                }
            }
            if (!results.isEmpty()) {
                // Non-empty results are also handed to WifiScanner for its own processing.
                WifiScanner.getInstance().processScanResults(results);
            }
            nearbyCount = availableNetworks.size();
        } catch (SecurityException e) {
            // A SecurityException while reading results gives a count of 0 and leaves capabilities
            // and BSSID at their initial empty values.
            nearbyCount = 0;
        }
        if (nearbyCount >= 0) {
            store(StatusCode.CODE_411.getCode(), String.valueOf(nearbyCount));
        }
        // All three scan codes are stored on every scan, even when no result matched the connected
        // network.
        store(StatusCode.CODE_417.getCode(), capabilities);
        store(StatusCode.CODE_418.getCode(), bssid);
    }

    public boolean startScan(BroadcastReceiver receiver) {
        Context context = Session.getContext();
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Without fine location permission no scan is requested and false is returned.
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger2.logAt("PERMISSION", "wifi scan aborted due to missing location permission", (byte) 3);
            return false;
        }
        return wifiManager.startScan();
    }


    static class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Context ctx = Session.getContext();
            // Unregistering at once makes each registration handle a single broadcast; processing
            // then runs off the main thread through BackgroundTasks.
            ctx.unregisterReceiver(this);
            BackgroundTasks.runInBackground(() -> WifiMeasurement.getInstance().scan());
        }
    }

}
