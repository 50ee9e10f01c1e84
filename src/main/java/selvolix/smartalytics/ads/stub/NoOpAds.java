/*
 * Provides a static reset hook whose body is empty, so calling it has no effect.
 */
package selvolix.smartalytics.ads.stub;

public class NoOpAds {
    public static void reset() {
    }
}
