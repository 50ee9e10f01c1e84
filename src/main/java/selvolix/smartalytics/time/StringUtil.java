package selvolix.smartalytics.time;

/**
 * Checks on text values.
 */
public class StringUtil {

    /** true for a string holding more than white space */
    public static boolean isValid(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
