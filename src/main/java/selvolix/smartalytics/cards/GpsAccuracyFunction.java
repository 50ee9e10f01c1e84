package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

/**
 * Shows the GPS value as CommunicationTopic formats it.
 */
public final class GpsAccuracyFunction implements Function<String, String> {

    public static final GpsAccuracyFunction INSTANCE = new GpsAccuracyFunction();

    private GpsAccuracyFunction() {
    }

    @Override
    public final String apply(String value) {
        return value;
    }
}
