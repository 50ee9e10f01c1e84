/*
 * Log filters are sets of category strings that Logger2.dispatch checks through isEnabled. Each
 * preset copies its parent's set and adds more, so DEFAULT is contained in VERBOSE, and VERBOSE in
 * LOWEST. ALL is filled by reflection from the public fields of LogCategories. Logger2 compares
 * OFF and ALL by identity and does not look at their sets.
 */
package selvolix.smartalytics.core.logging;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines and contains constants for sets of subjects, defined by log levels that should be switched "on".
 * It allows an allow-list aproach for limiting which subject is permitted to get logged.
 */
public class LogFilter {

    /**
     * OFF has an empty set, so isEnabled is false for every category.
     */
    public static final LogFilter OFF = new LogFilter();
    public static final LogFilter DEFAULT = new LogFilter(
            "CRASH",
            "app_start",
            "configuration_update",
            "smidgenerr",
            "meas_upload",
            "execution",
            "user_action"
    );
    /**
     * "meas_upload" also appears in DEFAULT, and the set simply absorbs the duplicate.
     */
    public static final LogFilter VERBOSE = new LogFilter(DEFAULT,
            "parameter_sampling",
            "meas_upload",
            "auto upload retry",
            "schedule",
            "loc",
            "storage",
            "INVALID_TIME",
            "NO_CIPHER",
            "TCK");
    /**
     * Adds to VERBOSE the remaining categories the code logs under.
     */
    public static final LogFilter LOWEST = new LogFilter(VERBOSE,
            "TRACE",
            "jobs",
            "net_request",
            "report");
    /**
     * This runs during class initialization, and it calls collectLevelNames and therefore
     * Logger2.logDebug at that point.
     */
    public static final LogFilter ALL = new LogFilter(LogFilter.collectLevelNames());

    protected Set<String> enabledCategories;

    protected LogFilter(String... categories){
        this(null, categories);
    }

    public static String[] collectLevelNames(){
        // Interface fields are implicitly public static, so get(null) below reads each constant's
        // value without an instance.
        Field[] levels = LogCategories.class.getFields();
        String[] acc = null;
        try {
            acc = new String[levels.length];
            StringBuilder sb = new StringBuilder("active LogLevels: ");
            for (int i=0;i<levels.length;i++){
                // A field holding null throws here. The catch then leaves that slot and all later
                // slots null, and the set holds a single null.
                acc[i] = levels[i].get(null).toString();
                sb.append(acc[i]).append(", ");
            }
            Logger2.logDebug(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acc;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(LogFilter.class.getSimpleName());
        // With categories a and b this gives "LogFilter2*a,b,", or the same with the order
        // changed, since HashSet order is unspecified.
        sb.append(enabledCategories.size()).append('*');
        for(String category : enabledCategories){
            sb.append(category).append(',');
        }
        return sb.toString();
    }

    /**
     * A null parent or null categories simply contribute nothing, so an empty filter results.
     */
    protected LogFilter(@Nullable LogFilter parent, String... categories){
        enabledCategories = new HashSet<>();
        if(parent!=null) {
            enabledCategories.addAll(parent.enabledCategories);
        }
        if (categories!=null){
            enabledCategories.addAll(Arrays.asList(categories));
        }
    }


    public boolean isEnabled(final String category){
        return enabledCategories.contains(category);
    }

}
