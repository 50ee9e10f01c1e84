/*
 * Holds card names as string constants and links them to two lookup tables. One table maps a name
 * to an Android string resource id, and the other maps a name to a watcher id string. getText
 * turns a name into text by looking up its resource id and passing that id to UiUtils.getString2,
 * inside ObjectUtils.callOrDefaultLogged. Fields in an interface are implicitly public static
 * final, so both maps are built once, when the interface is first initialized.
 */
package selvolix.smartalytics.eval.model;

import selvolix.smartalytics.core.ObjectUtils;
import io.selvolix.zinny.R;
import selvolix.smartalytics.app2.UiUtils;

import java.util.Map;

public interface CardKeys {

    /**
     * The argument is looked up as a key of cardStrIds, so it must be one of the card name
     * constants below. A name with no entry, such as gpsLocation, makes get return null. The same
     * name is also passed to callOrDefaultLogged as its second argument.
     */
    static String getText(String watcherName) {
        return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(cardStrIds.get(watcherName)), watcherName);
    }

    /**
     * These strings are the keys of both maps below, so renaming a value here changes which
     * lookups match while the constant names stay the same. Callers that build keys from raw
     * strings must use exactly the same text, including any trailing space.
     */
    String bltStatus = "Bluetooth status",
            bltConnected = "Bluetooth connected",
            bltDevices = "Bluetooth device names",
            locProvider = "Location provider ",
            gpsLocation = "GPS location",
            gpsStatus = "GPS status",
            gpsAccuracy = "GPS accuracy",
            gpsSpeed = "GPS speed",
            gpsSatCount = "GPS satellites",
            gpsTime = "GPS time",
            wifiStatus = "Wifi on",
            wifiType = "Wifi Type",
            wifiSpeed = "Wifi speed",
            wifiFreqBand = "Wifi radio band",
            wifiSignal = "Signal level",
            wifiSSid = "Wifi name",
            cellTraffic = "Traffic",
            cellRadioType = "Radio type",
            cellRadioSettings = "Radio settings",
            cellDataStatus = "Internet service setting",
            roamingStatus = "Roaming",
            simStatus = "Sim status",
            activeConnection = "Current connection",
            airplaneModeStatus = "Airplane mode",
            carrier = "Operator name",
            cellSignal = "Cellular signal",
            memoryLoad = "Memory load",
            memoryFree = "Free memory",
            sdFree = "Sd card free space",
            sdLoad = "Sd card load",
            storageLoad = "Storage load",
            freeStorage = "Free storage",
            batteryVoltage = "Battery voltage",
            batteryTemperature = "Battery temperature",
            batteryMaxCapacityMilliamps = "Battery max available capacity",
            batteryCapacityLeft = "Remaining energy",
            batteryCurrent = "Current",
            batteryHealth = "Battery health",
            batteryMaxCapacityPercentage = "Battery remaining capacity",
            batteryLevel = "Battery Level",
            batteryAutonomy = "Battery autonomy",
            screenBrightness = "Screen brightness",
            volumeMedia = "Media volume",
            volumeCall = "Conversation volume",
            volumeAlarm = "Alarm ring volume",
            volumeRing = "Ring volume",
            avScan = "Security",
            key_ = "",
            osVersion = "shitver",
            basebandVersion = "radioVer",
            kernelVersion = "kerver",
            securityPatch = "spookSpyLevel",
            time = "time",
            cpuCoreFreqTemplate = "Cpu core freq ",
            internetSpeed = "Internet Speed Test",
            isp = "Internet Provider";

    /**
     * Only some card names have an entry here; getText relies on this table for any name it is
     * given. Each pair is given as key first, then its resource id.
     */
    Map<String, Integer> cardStrIds = ObjectUtils.newHashMap(
            batteryAutonomy, R.string.battery_autonomy,
            batteryCurrent, R.string.battery_current,
            batteryHealth, R.string.battery_health,
            batteryLevel, R.string.battery_level,
            batteryVoltage, R.string.voltage,
            batteryTemperature, R.string.battery_temperature,
            memoryFree, R.string.free_memory,
            memoryLoad, R.string.memory_load,
            freeStorage, R.string.free_storage,
            storageLoad, R.string.storage_load,
            sdFree, R.string.sd_card_free,
            sdLoad, R.string.sd_card_load,
            volumeRing, R.string.ring_volume,
            volumeCall, R.string.call_volume,
            volumeAlarm, R.string.alarm_volume,
            volumeMedia, R.string.media_volume,
            screenBrightness, R.string.screen_brightness,
            wifiSpeed, R.string.wifi_speed,
            wifiSignal, R.string.wifi_signal,
            cellSignal, R.string.signal_level,
            cellRadioSettings, R.string.cell_settings,
            cellRadioType, R.string.cell_radio_type,
            cellTraffic, R.string.traffic,
            roamingStatus, R.string.roaming,
            simStatus, R.string.sim_status,
            wifiFreqBand, R.string.wifi_freq_band,
            wifiSignal, R.string.wifi_signal,
            wifiSpeed, R.string.wifi_speed,
            wifiStatus, R.string.wifi_status,
            wifiSSid, R.string.wifi_ssid,
            wifiType, R.string.wifi_type,
            isp, R.string.isp,
            osVersion,R.string.android_version,
            basebandVersion,R.string.baseband_version,
            kernelVersion,R.string.kernel_version,
            securityPatch,R.string.security_patch_date
    );

    /**
     * Links nine card names to watcher ids, and one watcher id can serve several cards, as
     * internetWatcher does for wifiSpeed, wifiSignal and cellSignal. A card name with no entry
     * here returns null from get.
     */
    Map<String, String> cardWatcherIds = ObjectUtils.newHashMap(
            cellTraffic, "cellTrafficWatcher",
            batteryTemperature, "batTempWatcher",
            batteryLevel, "chargingLevelWatcher",
            batteryAutonomy, "batAutoWatcher",
            batteryVoltage, "slowChargingWatcher",
            storageLoad, "storageWatcher",
            wifiSpeed, "internetWatcher",
            wifiSignal, "internetWatcher",
            cellSignal, "internetWatcher"
    );

}
