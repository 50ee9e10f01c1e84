/*
 * Tracks the Wi-Fi access points seen across scans and publishes the measurement for CODE_231.
 * refresh runs only when that code is selected and DeviceMonitorService is running; it then
 * records the scan start time and stores "N/A". processScanResults matches each scan against the
 * known access points by BSSID. It updates the ones seen again, adds new ones and drops any that
 * the scan no longer lists.
 */
package selvolix.smartalytics.location2;

import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;

import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WifiScanner extends Measurement<Measurement.ValueProvider> {

    /**
     * Keyed by BSSID; processScanResults also locks on this map so that one reconciliation runs at
     * a time.
     */
    private Map<String,WifiAccessPoint> accessPoints = new ConcurrentHashMap<>();

    /**
     * UTC milliseconds taken from TimeKeeper when refresh starts a cycle.
     */
    private long scanStartMillis;
    private long lastScanMillis;

    /**
     * Counters from the last processScanResults call; a byte wraps to negative past 127 access
     * points.
     */
    private byte newApCount;
    private byte updatedApCount;

    private static WifiScanner instance;

    private WifiScanner() {
        super(StatusCode.CODE_231);
    }

    public static synchronized WifiScanner getInstance() {
        if(instance == null ) instance = new WifiScanner();
        return instance;
    }

    @Override
    public boolean refresh(Collection<String> selectedCodes ) {
        boolean ret = false;
        if( selectedCodes.contains(StatusCode.CODE_231.getCode()) && DeviceMonitorService.isRunning() ) {
            scanStartMillis = TimeKeeper.getUtcTimeMillis();

            publishUnavailable();
            ret = true;
        }
        return ret;
    }

    public void publishUnavailable() {
        store(StatusCode.CODE_231.getCode(), "N/A");
    }

    public void processScanResults( List<ScanResult> results ) {
        synchronized (accessPoints) {
            long now = TimeKeeper.getUtcTimeMillis();
            newApCount = updatedApCount = 0;

            // Starts as every known BSSID; each one found in this scan is taken out, and those
            // left at the end are dropped.
            Set<String> toRemove = new HashSet<>(accessPoints.keySet());

            for(ScanResult sr : results ) {
                if(sr.BSSID == null) continue;

                // Divides the microseconds by 1000 to get milliseconds since boot; before API 17
                // the current time since boot is used instead.
                long timestamp;
                // scan timestamp is in microseconds since boot
                if( Build.VERSION.SDK_INT >= 17 ) timestamp = sr.timestamp / 1000;
                else  timestamp = SystemClock.elapsedRealtime();

                // Example: known {A, B} with results [A, C] updates A, adds C and removes B,
                // giving one updated and one new. A BSSID listed twice in one scan is no longer in
                // toRemove the second time, so it is replaced with a fresh entry and counted as
                // new.
                if( toRemove.contains(sr.BSSID) ) {
                    WifiAccessPoint existing = accessPoints.get(sr.BSSID);
                    toRemove.remove(sr.BSSID);
                    existing.updateTimestamp(timestamp);
                    existing.updateLevel(sr.level);
                    updatedApCount++;
                    continue;
                }
                else accessPoints.put(sr.BSSID, new WifiAccessPoint(sr.BSSID, sr.level, timestamp, null));
                newApCount++;
            }
            accessPoints.keySet().removeAll(toRemove);
        }

        // Stores "N/A" again when the current scan start is later than lastScanMillis.
        if( scanStartMillis - this.lastScanMillis > 0 ) {
            publishUnavailable();
        }
    }
}
