/*
 * Function that casts its input to String, passes it to KpiCards.passThrough and returns it
 * unchanged; only the shared INSTANCE exists.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

public final class ParamStringTransform implements Function {
    public static final ParamStringTransform INSTANCE = new ParamStringTransform();

    private ParamStringTransform() {
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        KpiCards.passThrough(str);
        return str;
    }
}
