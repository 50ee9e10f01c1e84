package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

public final class PassThroughSecond implements Function<String, String> {

    public static final PassThroughSecond INSTANCE = new PassThroughSecond();

    private PassThroughSecond() {}

    @Override
    public final String apply(String input) {
        String output = input;
        KpiCards.passThrough(output);
        return output;
    }

}
