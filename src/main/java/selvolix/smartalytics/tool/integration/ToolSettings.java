/*
 * Holds string settings in a map for the tool. The constructor stores four fixed keys, and
 * putSetting can add or replace entries later. Launcher.applySettings keeps the object only when
 * hasRequiredSettings passes.
 */
package selvolix.smartalytics.tool.integration;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings passed to the tool on initialisation.
 */
public class ToolSettings {

    /**
     * The list is unmodifiable, so adding to it throws UnsupportedOperationException.
     */
    public static final List<String> requiredKeys = Collections.unmodifiableList(Arrays.asList(new String[] { "sklicense", "skauthorization" }));

    protected Map<String, String> settingsMap;

    public ToolSettings(String licenseKey, String authToken, String appVersionName, String appVersionCode) {

        settingsMap = new HashMap<>();

        settingsMap.put("sklicense", licenseKey);
        settingsMap.put("skauthorization", authToken);

        // set this initially, but can dynamically change them later
        settingsMap.put("skappvername", appVersionName);
        settingsMap.put("skappvercode", appVersionCode);
    }

    /**
     * Returns false if either required key maps to null or "". A value of only spaces passes,
     * because only isEmpty is checked.
     */
    public boolean hasRequiredSettings() {

        for (String key : requiredKeys) {

            String value = settingsMap.get(key);

            if(value == null || value.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public String getValue(String key) {

        return settingsMap.get(key);
    }

    /**
     * Returns the replaced value, or null if the key was absent.
     */
    public String putSetting(String key, String value) {

        return settingsMap.put(key, value);
    }

    @Nullable
    public String getTermsUrl() {
        return null;
    }
}
