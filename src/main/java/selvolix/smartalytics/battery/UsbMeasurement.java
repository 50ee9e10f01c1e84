/*
 * Exposes two USB flags, attached and detached, each derived from BatteryStats' charger type text
 * matching a specific value, through a lazily created singleton. refresh clears earlier records,
 * stores a value for each requested code that has a provider and reports whether any matched.
 */
package selvolix.smartalytics.battery;

import android.content.Context;
import android.hardware.usb.UsbManager;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.Collection;

public class UsbMeasurement extends Measurement<Measurement.ValueProvider> {
    private static UsbMeasurement instance;

    private UsbMeasurement() {
        // 402, 403
        register(StatusCode.CODE_402, UsbMeasurement::usbAttachedFlag);
        register(StatusCode.CODE_403, UsbMeasurement::usbDetachedFlag);
        UsbManager usbManager = (UsbManager) Session.getSystemService(Context.USB_SERVICE);
    }

    public static synchronized UsbMeasurement getInstance() {
        if (instance == null) {
            instance = new UsbMeasurement();
        }
        return instance;
    }

    public static String usbAttachedFlag() {
        // Charger state is read fresh on each call; only an exact text match yields "YES",
        // anything else is empty.
        return "2".equals(BatteryStats.getInstance().getChargerTypeText()) ? "YES" : "";
    }

    public static String usbDetachedFlag() {
        return "4".equals(BatteryStats.getInstance().getChargerTypeText()) ? "YES" : "";
    }

    @Override
    public boolean refresh(Collection<String> argv) {
        records.clear();
        int count = 0;
        for (String name : argv) {
            ValueProvider method = measurementMethods.get(name);
            if (method != null) {
                storeFromProvider(name, method);
                count++;
            }
        }
        // False when none of the requested codes is registered, for example with an empty argv.
        return count > 0;
    }

    /**
     * Evaluates the provider and stores its result, which may notify listeners of that code.
     */
    protected void storeFromProvider(String name, ValueProvider method) {
        String value = method.get();
        store(name, value);
    }
}
