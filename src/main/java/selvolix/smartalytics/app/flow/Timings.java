package selvolix.smartalytics.app.flow;

/**
 * Intervals the screens refresh at.
 */
public class Timings {

    /** between two refreshes of a topic's cards */
    public static long timeoutMillis = 5000L;
}
