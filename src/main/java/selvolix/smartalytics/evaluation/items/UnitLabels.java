/*
 * Maps English measurement names to localised unit strings through a static table. getUnitLabel
 * builds the table on first use and only reads it afterwards.
 */
package selvolix.smartalytics.evaluation.items;

import java.util.Map;

import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.evaluation.StringRes2.unit_decibel_milliwatt;
import static selvolix.smartalytics.evaluation.StringRes2.unit_degree_celsius;
import static selvolix.smartalytics.evaluation.StringRes2.unit_gigabyte;
import static selvolix.smartalytics.evaluation.StringRes2.unit_hour;
import static selvolix.smartalytics.evaluation.StringRes2.unit_megabyte;
import static selvolix.smartalytics.evaluation.StringRes2.unit_milliamp_hour;
import static selvolix.smartalytics.evaluation.StringRes2.unit_percent;
import static selvolix.smartalytics.evaluation.StringRes2.unit_volt;

public class UnitLabels {

    /**
     * Null until the first getUnitLabel call; the unit strings are resolved once at that point and
     * kept for the life of the class.
     */
    private static Map<String, String> labels;

    public static String getUnitLabel(String name) {
        if (labels == null) {
            initLabels();
        }
        // Returns null for a name that has no entry, and matching is exact, including case.
        return labels.get(name);
    }

    static void initLabels() {
        // Arguments alternate key then value, so each name must be followed by exactly one unit
        // string; several names share the percent and gigabyte units.
        labels = newHashMap(
                "Remaining energy", getString2(unit_milliamp_hour),
                "Battery Level", getString2(unit_percent),
                "Battery temperature", getString2(unit_degree_celsius),
                "Battery autonomy", getString2(unit_hour),
                "Battery voltage", getString2(unit_volt),

                "Storage load", getString2(unit_percent),
                "Free storage", getString2(unit_gigabyte),

                "Memory load", getString2(unit_percent),
                "Free memory", getString2(unit_gigabyte),

                "Ring volume", getString2(unit_percent),
                "Screen brightness", getString2(unit_percent),

                "Signal level", getString2(unit_decibel_milliwatt),
                "Cellular signal", getString2(unit_decibel_milliwatt),
                "Traffic", getString2(unit_megabyte)
        );
    }
}
