/*
 * Reports app and sampling status values keyed by status code, taking each one from another
 * component: supervisor id, accepted terms version, license key, settings counters, storage
 * totals, upload timing, NTP-based time, sharing opt-out, launcher foreground state and build
 * info. refresh clears earlier records and stores a value for every requested code that has a
 * provider. A persisted firstRun preference gates the date value so it is produced only on the
 * first read. Like the other measurement groups it is a lazily created singleton.
 */
package selvolix.smartalytics.battery;

import static selvolix.smartalytics.tool.models.StatusCode.*;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.UploadScheduler;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.tool.integration.Launcher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class SystemMeasurement extends Measurement<Measurement.ValueProvider> {
    public static final PrefItem<Boolean> firstRunFlag = new PrefItem<>("firstRun", Boolean.class);
    private static SystemMeasurement instance;

    private SystemMeasurement() {
        // getKeys returns the registered codes, which include CODE_110 and CODE_907 in addition to
        // this list.
        super(CODE_112, CODE_902, CODE_901, CODE_903, CODE_905, CODE_906, CODE_1002,
                CODE_1003, CODE_1004, CODE_1006, CODE_113, CODE_1012, CODE_1022);
        register(CODE_110, this::getCurrentDate); //  get current date+time
        register(CODE_112, this::getSupervisorId);    // get supervisor id
        register(CODE_902, this::getAppBuildInfo);    // get app build info
        register(CODE_901, this::getSharingState);
        register(CODE_903, this::getDeviceInfo);  // get TACs data version
        register(CODE_905, this::getCellId);  // get sampler count
        register(CODE_906, this::getLacValue);  // get transfer count
        register(CODE_1002, this::getSessionId);  // get session id
        register(CODE_1003, this::getUploadTime);  // get next upload time
        register(CODE_1004, this::getStorageSize);  // get storage size
        register(CODE_1006, this::getSamplesInfo);  // get samples info (max size)
        register(CODE_907, this::getLauncherFlag);  // get launcher flag (if applicable)
        register(CODE_113, this::getDeviceModel);    // get device model
        register(CODE_1012, this::getUtcTime);
        register(CODE_1022, this::getFirebaseId);
    }

    public static boolean isValidHash(String hash) {
        // Only the length is checked: any string of 64 or more characters passes, and null fails.
        return hash != null && hash.length() >= 64;
    }

    public static synchronized SystemMeasurement getInstance() {
        if (instance == null) {
            instance = new SystemMeasurement();
        }
        return instance;
    }

    public static boolean checkFirstRun() {
        Boolean firstRunFlagValue = firstRunFlag.getValue();
        // Returns false only when the flag is stored and explicitly false; null (never set) or
        // true counts as a first run, after which the flag is persisted as false.
        if (firstRunFlagValue != null && !firstRunFlagValue) {
            return false;
        }
        firstRunFlag.setValue(false);
        return true;
    }

    @Override
    public boolean refresh(Collection<String> argv) {
        records.clear();
        for (String name : argv) {
            ValueProvider method = measurementMethods.get(name);
            if (method != null) {
                String value = method.get();
                store(name, value);
            }
        }
        // Unlike the other groups, returns true even when no requested code matched.
        return true;
    }

    public String getDeviceInfo() {
        return TermsManager.getAcceptedVersion();
    }

    //110
    public String getCurrentDate() {
        // Reading this value consumes the first-run flag, so only the first call across runs
        // formats the current time and later calls return an empty value.
        return checkFirstRun() ? new SimpleDateFormat("").format(Calendar.getInstance().getTime()) : "";
    }

    //1002
    public String getSessionId() {
        return ApiUrls.latestAgreementUrl(SupervisorAgent.l());
    }

    public String getFirebaseId() {
        String value = IdentityStore.getValue("firebaseId");
        // Missing values and values of length 0 or 1 are reported as empty.
        return value != null && value.length() > 1 ? value : "";
    }

    //113
    public String getDeviceModel() {
        return LicenseManager.getLicenseKey();
    }

    //1006
    public String getSamplesInfo() {
        long maxSize = LocalStorage.getMaxSizeKiB();
        return String.format(Locale.ENGLISH, "", maxSize);
    }

    //1004
    public String getStorageSize() {
        long[] totals = LocalStorage.getSamplesCountAndSize();
        // totals[0] is the sample count and totals[1] is shifted right by 10 to give KiB, for
        // example 5242880 becomes 5120.
        return String.format(Locale.ENGLISH, "samples=%d | size=%d kiB", totals[0], totals[1] >> 10);
    }

    //905
    public String getCellId() {
        Integer cellId = UserSettings.sampleCount.getValue();
        // An unset setting (null) yields an empty value rather than the text "null".
        return cellId != null ? cellId.toString() : "";
    }

    //906
    public String getLacValue() {
        Integer lacValue = UserSettings.transferCount.getValue();
        return lacValue != null ? lacValue.toString() : "";
    }

    //1003
    public String getUploadTime() {
        // Periods are reloaded before reading; the result is the upload period added to the last
        // upload timestamp.
        UploadScheduler.loadUploadPeriods();
        return String.valueOf(UploadScheduler.getUploadPeriod() + LocalStorage.getState().getLastUpload());
    }

    //1012
    public String getUtcTime() {
        // A time is reported only when the time origin comes from an NTP reference and its UTC
        // value exceeds the fixed threshold below; otherwise the value is empty.
        if (TimeKeeper.isNtpReference()) {
            long origin = TimeKeeper.getTimeOrigin().getUtcTimeReference();
            if (origin > 1222117200000L) {
                return String.valueOf(origin);
            }
        }
        return "";
    }

    //112
    public String getSupervisorId() {
        String id = SupervisorAgent.l();
        if (!isValidHash(id)) {
            return "";
        }
        return id;
    }

    //901
    // user opted in/out
    public String getSharingState() {
        boolean disabled = UserSettings.isDataSharingDisabled();

        // Opted out gives an empty sharing field; opted in gives sharing=YES.
        return String.format(Locale.ENGLISH, "sharing=%s", disabled ? "" : "YES");
    }

    //907
    public String getLauncherFlag() {
        // The foreground check is optional; when it is unset or the call yields null, the value is
        // empty.
        if (Launcher.foregroundCheck != null) {
            Boolean result = (Boolean) ObjectUtils.callOrDefaultLogged(() -> (Boolean) Launcher.foregroundCheck.call(), (Object) null);
            if (result != null) {
                return Boolean.TRUE.equals(result) ? "YES" : "";
            }
        }
        return "";
    }

    //902
    public String getAppBuildInfo() {
        // Both values come from launcher settings and default to an empty string when missing.
        String appVersionCode = Launcher.getSetting("skappvercode", "");
        String appVersionName = Launcher.getSetting("skappvername", "");
        return String.format(Locale.ENGLISH, "", appVersionName, appVersionCode, "");
    }


}
