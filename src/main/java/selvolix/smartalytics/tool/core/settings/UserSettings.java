package selvolix.smartalytics.tool.core.settings;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.prefs.Prefs;

/**
 * Static preference items, plus helpers that treat a never-stored value as a defined default.
 */
public class UserSettings {

    public static final PrefItem<String> termsVersion = new PrefItem<>("pkTermsAndConditionsVersion", String.class);
    public static final PrefItem<Boolean> dataSharingEnabled = new PrefItem<>("pkDataSharingEnabled", Boolean.class);

    // counters
    public static final PrefItem<Integer> sampleCount = new PrefItem<>("pkmbbccldt", Integer.class);
    public static final PrefItem<Integer> transferCount = new PrefItem<>("pkmbmnttrf", Integer.class);

    // custom temporary device id
    public static final PrefItem<String> temporaryId = new PrefItem<>("tmpid", String.class);

    // foreground monitor
    public static final PrefItem<Boolean> foregroundMonitor = new PrefItem<>("pkFgMonitor", Boolean.class);

    // Google analytics - set to true once opt-in was confirmed by user
    public static final PrefItem<Boolean> analyticsEnabled = new PrefItem<>("pkAnalytics", Boolean.class);

    // device specs uploaded
    public static final PrefItem<Boolean> deviceSpecsUploaded = new PrefItem<>("pkUploadedDeviceSpecs", Boolean.class);

    // status check
    public static final PrefItem<Boolean> statusCheck = new PrefItem<>("pkStatusCheck", Boolean.class);

    // ui theme
    public static final PrefItem<String> uiTheme = new PrefItem<>("pkUiTheme", String.class);

    static {
        // ad ID
        new PrefItem<>("gooAdvertisingId", String.class);
    }


    /**
     * Writes the flag, then reads it back. A mismatch or a failing read is only logged; nothing is
     * thrown and the write is not retried.
     */
    public static void setMeasurementEnabled(final boolean measurementEnabled) {

        dataSharingEnabled.setValue(measurementEnabled);

        // check if value is really applied
        boolean badState = true;
        try {
            badState =  (measurementEnabled != dataSharingEnabled.getValue());
        } catch (Exception ignore) {}

        if(badState) {
            Logger2.logAt("TRACE", "failed saving user setting for measurement enabled " + measurementEnabled, (byte) 3);
        }
    }

    /**
     * @return true if speed samples should be sent
     */
    public static boolean isSpeedSamplingEnabled() {
        // A value that was never stored (null) counts as disabled.
        Boolean enabled = (Boolean) Prefs.getValue("pksspd");

        return enabled != null && enabled;
    }

    /**
     * Null returns false, so startMonitor is not blocked before the flag is first written.
     */
    public static boolean isDataSharingDisabled() {

        // not initialised is not treated as disabled
        Boolean enabled = dataSharingEnabled.getValue();
        return enabled != null && !enabled;
    }

    public static boolean isAnalyticsEnabled() {

        // null check - not initialised is same as disabled
        Boolean enabled = analyticsEnabled.getValue();
        return enabled != null && enabled;
    }

    public static void setUiTheme(String uiTheme) {

        UserSettings.uiTheme.setValue(uiTheme);
    }


}
