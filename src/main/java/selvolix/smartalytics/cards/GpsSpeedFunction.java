package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

/**
 * Adds the unit to the GPS speed, which the location reports in metres per second.
 */
public final class GpsSpeedFunction implements Function<String, String> {

    public static final GpsSpeedFunction INSTANCE = new GpsSpeedFunction();

    private GpsSpeedFunction() {
    }

    @Override
    public final String apply(String speed) {
        return speed == null ? null : speed + " m/s";
    }
}
