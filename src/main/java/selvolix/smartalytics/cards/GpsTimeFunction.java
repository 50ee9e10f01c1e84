package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

/**
 * Shows the GPS value as CommunicationTopic formats it.
 */
public final class GpsTimeFunction implements Function<String, String> {

    public static final GpsTimeFunction INSTANCE = new GpsTimeFunction();

    private GpsTimeFunction() {
    }

    @Override
    public final String apply(String value) {
        return value;
    }
}
