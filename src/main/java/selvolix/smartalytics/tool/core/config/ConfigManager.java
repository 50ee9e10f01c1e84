/*
 * Downloads a server configuration as JSON, or falls back to a bundled default, and turns it into
 * stored parameter and feature records that drive the launch mode, the log filter, feature
 * handlers and an MCC whitelist. refreshIfStale decides whether to fetch. applyConfiguration
 * parses and logs the result. persistConfiguration replaces the stored ConfigurationRecord and
 * FeatureDescriptorRecord sets, and loadFromDatabase reads them back to apply them. Static state
 * ties these together: initialized is cleared after each persist so the next refreshIfStale
 * reloads from storage, configSize counts stored records, and mccWhitelist is rebuilt from a
 * preference on every successfully parsed configuration.
 */
package selvolix.smartalytics.tool.core.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.prefs.Prefs;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.LogFilter;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.reporting.ReportManager;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.ConfigRequest;
import selvolix.smartalytics.tool.models.Feature;
import selvolix.smartalytics.tool.models.ParameterConfiguration;
import selvolix.smartalytics.tool.models.ServerConfig;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord_;
import selvolix.smartalytics.tool.models.data.FeatureDescriptorRecord;
import selvolix.smartalytics.tool.models.data.StateRecord;
import selvolix.smartalytics.tool.net.BackendApi;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for initializing the configuration & updating it in the background.
 */
public class ConfigManager {
    /**
     * Parameter IDs parsed from status codes in the static block; they keep the int default 0 if
     * parsing fails.
     */
    private static int actModeParamId, periodParamId;
    /**
     * Preference holding the ID of the active configuration; a negative value means act mode is
     * disabled, as isActModeDisabled checks.
     */
    public static final PrefItem<Integer> pkActCfgIdKey = new PrefItem<>("pk_actCfgId", Integer.class);
    /**
     * Preference holding the MCC whitelist as a JSON array string, written by persistConfiguration
     * and parsed back in applyConfiguration.
     */
    public static final PrefItem<String> mccWhitelistKey = new PrefItem<>("pk_mccwhtlst", String.class);
    /**
     * Set by loadFromDatabase and cleared by persistConfiguration, so refreshIfStale reloads the
     * stored records after every new configuration.
     */
    private static boolean initialized;
    /**
     * Number of stored ConfigurationRecord entities; 0 both forces a refresh in refreshIfStale and
     * allows the default-config fallback in applyConfiguration.
     */
    private static long configSize;
    private static Set<String> mccWhitelist;


    static {
        // Each initialization has its own try block, so one failing parse does not skip the ones
        // after it.
        try {
            actModeParamId = Integer.parseInt(StatusCode.CODE_901.getCode());
        } catch (Exception e) {
        }

        try {
            ConfigManager.periodParamId = Integer.parseInt(StatusCode.CODE_904.getCode());
        } catch (Exception e) {
        }

        try {
            mccWhitelist = new HashSet<>();
        } catch (Exception e) {
        }
    }


    /**
     * Parses the JSON, stores it, clears the report cache, rebuilds the MCC whitelist and updates
     * license data; null or unparsable input is only logged. If a server fetch gave nothing usable
     * and no records were stored yet, it calls itself once with the bundled default and
     * requestedFromServer false, a call that cannot recurse again.
     */
    protected static void applyConfiguration(final String configJson, boolean requestedFromServer) {
        ServerConfig config = null;

        if (configJson != null) {
            config = JsonMapper.fromJson(configJson, ServerConfig.class);

            if (config != null) {
                // Stored before persisting, so isActModeDisabled already sees the new ID.
                pkActCfgIdKey.setValue((config).getId());

                StringBuilder builder = new StringBuilder("Configuration ");
                builder.append(config.getId());

                if (config.getDescription() != null) {
                    builder.append(String.format(" '%s' ", config.getDescription()));
                }

                Logger2.logAt("configuration_update",
                        builder.append(" successfully ").append(requestedFromServer ? "downloaded" : "read from device").toString(),
                        (byte) 2);

                persistConfiguration(config);
                Logger2.logObjects(new Object[] { ">cfgmg after persist cfg" });

                // flush the report cache
                ReportManager.clearReportCache();
                Logger2.logObjects(new Object[] { ">cfgmg before mcc check" });

                // process MCC whitelist
                mccWhitelist.clear();

                // persistConfiguration has just written this preference, so the string belongs to
                // the configuration being applied.
                String mccListStr = mccWhitelistKey.getValue();

                if (mccListStr != null) {
                    try {
                        // A malformed string or a non-string element ends the loop in the catch
                        // below; entries added before the failure stay in the set.
                        com.google.gson.JsonArray whiteListSeries = JsonMapper.getTree().parse(mccListStr).getAsJsonArray();
                        int len = whiteListSeries.size();

                        for (int i = 0; i < len; i++) {
                            mccWhitelist.add(whiteListSeries.get(i).getAsString());
                        }
                    } catch (Throwable e) {
                        Logger2.logException(">cfgmg failed parsing MCC white list: ", e);
                    }
                }

                // update the license information from the configuration
                LicenseManager.updateFromConfig(config);
            } else {
                Logger2.logAt("configuration_update", requestedFromServer ? "Could not get configuration from "
                        + "server, received response=" + configJson : "Failed to parse local configuration json!",
                        (byte) 4);
            }
        } else {
            Logger2.logAt("configuration_update", "No configuration found either locally "
                    + "or on server!", (byte) 4);
        }

        // fall back to the bundled default configuration
        if (config == null && configSize == 0 && requestedFromServer) {
            // configSize was counted in refreshIfStale just before the fetch, so the default is
            // used only when no configuration was stored at that point.
            applyConfiguration(getDefaultConfig(), false);
        }
    }

    /**
     * Initially downloads or updates the configuration, if necessary.
     * @param ignoreTimeLimit true, if a stale configuration is to be updated regardless of the current state
     *
     * @return whether an update of the configuration was attempted
     */
    public static boolean refreshIfStale(boolean ignoreTimeLimit) {
        boolean isUpdated = false;
        final long configAge = getConfigAge();

        // Only a configuration older than 30 minutes (1,800,000 ms) is refreshed, and then only
        // when forced, when nothing is stored, or when the monitor service runs while act mode is
        // disabled.
        if (configAge > 1800000L) {
            if (ignoreTimeLimit
                    || configSize == 0 || (DeviceMonitorService.isRunning() && (isActModeDisabled()))) {

                // Counted before applyConfiguration so its default fallback can tell whether any
                // records existed before this fetch.
                configSize = LocalStorage.countEntities(ConfigurationRecord.class);
                Logger2.logDebug("cfg size before update " + configSize);
                applyConfiguration(fetchConfigJson(), true);
                // Marks an attempt, not a success: an empty or failed download still returns true.
                isUpdated = true;
            }
        }

        // Also reached after a persist, because persistConfiguration clears initialized.
        if (!initialized) {
            loadFromDatabase();
        }

        return isUpdated;
    }

    public static long getConfigAge() {
        // Compares the TimeKeeper UTC clock with the time persistConfiguration saved when it last
        // rewrote the parameter records.
        return TimeKeeper.getUtcTimeMillis() - LocalStorage.getState().getLastConfigUpdate();
    }

    public static boolean isUpdateDue() {
        // 11 hours (39,600,000 ms), a longer threshold than the 30 minutes refreshIfStale uses.
        return ConfigManager.getConfigAge() > 39600000L;
    }

    public static boolean isActModeDisabled() {
        Integer actCfgId = pkActCfgIdKey.getValue();

        // A missing preference counts as act mode enabled.
        return actCfgId != null && actCfgId < 0;
    }

    public static boolean isWhitelistEmpty() {
        // Reflects the last parsed configuration; the set starts empty in the static block.
        return mccWhitelist.isEmpty();
    }

    protected static String getDefaultConfig() {
        return FileOps.readRawResource("default_config");
    }

    /**
     * @return the configuration downloaded from the server, or an empty string
     */
    @NonNull
    protected static String fetchConfigJson() {
        // Downloads only while the monitor service runs and both the token and the Firebase ID are
        // present, passing 7000 as the limit to the download; otherwise the empty string is
        // returned.
        if (DeviceMonitorService.isRunning()) {
            String token = SupervisorAgent.getToken();
            String firebaseId = SupervisorAgent.getFirebaseId();

            if (token != null && firebaseId != null) {
                return BackendApi.downloadConfig(new ConfigRequest(token, firebaseId),
                        7000);
            } else {
                Logger2.logDefault("configuration_update",
                        "config download aborted due to missing req params (token)");
            }
        }

        return "";
    }

    /**
     * Adjusts the log filter according to the period of the log level parameter.
     */
    private static void logPeriodChange(ConfigurationRecord periodRecord) {
        try {
            // Only a mode-1 record for the period parameter changes the filter. Any period other
            // than the three listed selects LogFilter.ALL.
            if (periodRecord.getParamId() == periodParamId
                    && periodRecord.getModeId() == 1) {
                int period = periodRecord.getPeriod();
                LogFilter lq;

                switch (period) {
                    case 4095: lq = LogFilter.DEFAULT; break;
                    case 8191: lq = LogFilter.VERBOSE; break;
                    case 16383: lq = LogFilter.LOWEST; break;
                    default: lq = LogFilter.ALL;
                }

                Logger2.setFilter(lq);
            }
        } catch (Exception e) {
            // A failure is only logged, so the filter set earlier stays in place.
            Logger2.logException(">cfgmg log change fail ", e);
        }
    }

    /**
     * Reads back what persistConfiguration stored: the mode-1 act-mode record sets the launch
     * mode, the mode-1 period record sets the log filter, and every registered feature handler is
     * disabled before each enabled stored feature descriptor is applied again.
     */
    protected static void loadFromDatabase() {
        // restore the launch mode from the act mode parameter
        Boolean actMode = LocalStorage.runInBox(ConfigurationRecord.class, box -> {
            QueryBuilder<ConfigurationRecord> queryBuilder = box.query();

            queryBuilder.equal(ConfigurationRecord_.modeId, 1L);
            queryBuilder.equal(ConfigurationRecord_.paramId, (long) actModeParamId);

            ConfigurationRecord record = queryBuilder.build().findFirst();

            // parseActMode gives null for a non-matching record, and then the launch mode is left
            // as it is.
            return record == null ? null : parseActMode(record);
        });

        if (actMode != null) {
            setLaunchEnabled(actMode);
        }

        ConfigurationRecord periodRecord = LocalStorage.runInBox(ConfigurationRecord.class, box -> {
            QueryBuilder<ConfigurationRecord> queryBuilder = box.query();

            // restore & adjust log level
            queryBuilder.equal(ConfigurationRecord_.modeId, 1L);
            queryBuilder.equal(ConfigurationRecord_.paramId, (long) periodParamId);

            return queryBuilder.build().findFirst();
        });

        if (periodRecord != null) {
            logPeriodChange(periodRecord);
        }

        LocalStorage.runInBox(FeatureDescriptorRecord.class, box -> {
            // disable all local features
            for (FeatureHandler feature : FeatureHandler.all()) {
                // Disabling every handler first means a feature no longer in the stored set ends
                // in its disabled state.
                feature.disable();
                Logger2.logDebug("disabled feature " + feature.getId());
            }

            // adjust configuration based on supported local features
            for (FeatureDescriptorRecord feature : box.getAll()) {

                if (feature.isEnabled()) {
                    try {
                        // find handler and apply
                        FeatureHandler.find(feature.getFeatureId()).apply(feature);
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        });

        // Set even when nothing is stored, so refreshIfStale does not reload until the next
        // persist clears it.
        initialized = true;
    }

    /**
     * Replaces all stored parameter records, and separately all stored feature descriptors, with
     * those of config. Only enabled parameters with a positive period are kept, grouped by mode
     * and period for a summary log. When getConfigDetails is null the parameter records and the
     * last-update time stay unchanged; when getServices is null the feature records stay.
     */
    public static void persistConfiguration(@NonNull ServerConfig config) {
        Integer configVersionNumber = config.getId();
        Logger2.logObjects(new Object[] { ">cfgmg prs start" });

        // the config version number may be undefined, in this case a time based key is used
        long compare = System.currentTimeMillis();
        // Without an ID, the key mixes the config's hash with the current wall-clock millis, so it
        // depends on when the config is stored.
        Long baseVersion = (configVersionNumber != null) ? configVersionNumber : (config.hashCode() ^ compare );

        mccWhitelistKey.setValue(JsonMapper.toJson(config.getMccWhitelist()));

        List<ParameterConfiguration> configurations = config.getConfigDetails();

        if (configurations != null) {
            // purge old, dependent records
            LocalStorage.runInBox(ConfigurationRecord.class, box -> {
                // Old records are removed before saving so records from an earlier configuration
                // do not mix with the new ones.
                box.removeAll();
                return null;
            });

            List<ConfigurationRecord> recordList = new ArrayList<>(configurations.size());

            // mode ID, period -> params[] (for combined log activation)
            Map<Integer, Map<Number, List<Integer>>> parameterModeMap = new HashMap<>();

            for (ParameterConfiguration cfg : configurations) {
                // Example: a disabled parameter, or one with period 0 or below, is neither stored
                // nor listed in the summary.
                if (cfg.isEnabled() && cfg.getPeriod().doubleValue() > 0) {
                    recordList.add(new ConfigurationRecord(baseVersion, cfg));

                    // Builds mode to period to parameter IDs; e.g. parameters 3 and 5, both mode 1
                    // with period 60, end up as {1: {60: [3, 5]}}.
                    Map<Number, List<Integer>> periodParamMap = parameterModeMap.get(cfg.getModeId());

                    if (periodParamMap == null) {
                        periodParamMap = new HashMap<>();
                        parameterModeMap.put(cfg.getModeId(), periodParamMap);
                    }

                    List<Integer> parameters = periodParamMap.get(cfg.getPeriod());

                    if (parameters == null) {
                        parameters = new ArrayList<>(32);
                        periodParamMap.put(cfg.getPeriod(), parameters);
                    }

                    parameters.add(cfg.getParamId());
                }
            }

            // log the activated parameters per mode and period
            logModes(parameterModeMap);

            LocalStorage.saveAll(recordList);
            // Recounted from storage, and later read by refreshIfStale and the fallback in
            // applyConfiguration.
            configSize = LocalStorage.countEntities(ConfigurationRecord.class);
            Logger2.logDebug("cfg size after update " + configSize);

            // save state
            StateRecord state = LocalStorage.getState();
            // getConfigAge measures from this time, so it only moves forward when parameter
            // records were rewritten.
            state.setLastConfigUpdate(TimeKeeper.getUtcTimeMillis());
            LocalStorage.saveEntity(state);

            // Makes the next refreshIfStale call loadFromDatabase so the new records take effect.
            initialized = false;
            TraceLogger.trace("cfg" + baseVersion + "sav");
        }

        Logger2.logObjects(new Object[] { ">cfgmg prst before proc feat " });

        // catching parsing errors
        try {
            // save services
            List<Feature> features = config.getServices();

            if (features != null) {
                // Cleared and refilled with enabled features only; loadFromDatabase later applies
                // each of them through its handler.
                LocalStorage.runInBox(FeatureDescriptorRecord.class, box -> {
                    box.removeAll();
                    return null;
                });

                List<FeatureDescriptorRecord> serviceList = new ArrayList<>();
                Logger2.logDebug("config - processing features");

                for (Feature feature : features) {
                    Logger2.logDebug(feature.toString());

                    if (feature.isEnabled()) {
                        serviceList.add(new FeatureDescriptorRecord(feature));
                    }
                }

                if (!serviceList.isEmpty()) {
                    LocalStorage.saveAll(serviceList);
                }
            }
        } catch (Exception e) {
            Logger2.logException("feat adj fail ", e);
        }
    }

    /**
     * Sorts each parameter list in place, then writes one line per mode and one indented line per
     * period, with the IDs formatted by TimeFormatter.formatNumberRanges.
     */
    static void logModes(Map<Integer, Map<Number, List<Integer>>> parameterModeMap) {
        StringBuilder summary = new StringBuilder();

        for (Integer mode : parameterModeMap.keySet()) {
            summary.append("\n\tmode ").append(mode);
            Map<Number, List<Integer>> periodParamMap = parameterModeMap.get(mode);

            for (Map.Entry<Number, List<Integer>> entry : periodParamMap.entrySet()) {
                List<Integer> parameters = entry.getValue();
                Collections.sort(parameters);

                summary.append("\n\t\t@").append(entry.getKey().toString()).append("' : ")
                    .append(TimeFormatter.formatNumberRanges(parameters));
            }
        }

        // log the parameter activation summary
        Logger2.logAt("configuration_update", summary.toString(), (byte) 2);
    }

    /**
     * Changes the launch mode
     */
    public static void setLaunchEnabled(boolean enabled) {
        // Acts only when the stored "pksspd" value is missing or differs, so repeating the same
        // value does nothing. True disables the Launcher; false enables it only once a terms
        // version has been accepted, and otherwise leaves it alone.
        Boolean launch = (Boolean) Prefs.getValue("pksspd");

        if (launch == null || launch != enabled) {
            Prefs.putBoolean2("pksspd", enabled);

            boolean termsAccepted = TermsManager.getAcceptedVersion() != null;

            if (enabled) {
                Launcher.disable();
            } else if (termsAccepted) {
                Launcher.enable();
            }
        }
    }

    @Nullable
    private static Boolean parseActMode(ConfigurationRecord record) {
        try {
            if (record.getParamId() == actModeParamId
                    && record.getModeId() == 1) {
                // The act mode is carried in the period: exactly 4321 gives true, any other period
                // false.
                return record.getPeriod() == 4321;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static boolean isMccWhitelisted(String mcc) {
        // Exact string match against the set rebuilt in applyConfiguration.
        return mccWhitelist.contains(mcc);
    }
}
