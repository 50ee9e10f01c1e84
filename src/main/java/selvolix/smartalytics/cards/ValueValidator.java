/*
 * Stateless singleton function that returns its input unchanged; Parsers.identity is called on the
 * value, but its result is discarded.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Parsers;

final public class ValueValidator implements Function<Object, Object> {
    public static final ValueValidator INSTANCE = new ValueValidator();

    private ValueValidator() {

    }

    @Override
    final public Object apply(Object value) {
        Parsers.identity(value);
        return value;
    }
}
