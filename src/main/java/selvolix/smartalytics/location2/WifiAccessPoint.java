/*
 * Accepts an access point's BSSID, level, timestamp and frequency, plus later timestamp and level
 * updates.
 */
package selvolix.smartalytics.location2;

public class WifiAccessPoint {

    public WifiAccessPoint(String bssid, Integer signalLevel, long timestamp , Integer frequency) {

    }

    public void updateTimestamp(long millis) {

    }

    public void updateLevel(Integer level) {

    }

}
