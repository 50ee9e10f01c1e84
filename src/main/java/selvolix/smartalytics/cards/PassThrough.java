package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

public final class PassThrough implements Function<String, String> {

    public static final PassThrough INSTANCE = new PassThrough();

    private PassThrough() {}

    @Override
    public final String apply(String input) {
        String output = input;
        KpiCards.passThrough(output);
        return output;
    }

}
