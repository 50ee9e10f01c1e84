/*
 * Function that casts its input to String, passes it to Parsers.identity and returns the same
 * reference; the shared INSTANCE is the only instance.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Parsers;

public final class NonNullStringTransform implements Function {
    public static final NonNullStringTransform INSTANCE = new NonNullStringTransform();

    private NonNullStringTransform() {
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) obj;
        Parsers.identity((Object) str);
        return str;
    }
}
