/*
 * A single shared Function that casts its input to a String, passes it to KpiCards.passThrough and
 * returns the same string.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

public final class EvalStringHook implements Function {

    public static final EvalStringHook INSTANCE = new EvalStringHook();

    private EvalStringHook() {
    }

    @Override
    public final Object apply(final Object input) {
        final String evalString = (String) input;
        KpiCards.passThrough(evalString);
        return evalString;
    }
}
