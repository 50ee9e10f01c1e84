/*
 * Function that passes each string to KpiCards.passThrough and returns it unchanged, shared
 * through one instance.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

public final class StringPassThrough implements Function<String, String> {

    public static final StringPassThrough INSTANCE = new StringPassThrough();

    private StringPassThrough() {
    }

    @Override
    public final String apply(String s) {

        KpiCards.passThrough(s);

        return s;
    }

}
