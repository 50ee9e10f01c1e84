package selvolix.smartalytics.convert;

import selvolix.smartalytics.core.convert.time.TimeUtils;

/**
 * The device clocks, with the time helpers of {@link TimeUtils}.
 */
public class Clock extends TimeUtils {

    public static final Clock DEFAULT = new Clock();
}
