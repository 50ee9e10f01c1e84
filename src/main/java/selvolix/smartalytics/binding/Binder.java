/*
 * Pairs a conversion from S to T with a Responder that passes T values on to consumers of R.
 */
package selvolix.smartalytics.binding;

import selvolix.smartalytics.callbacks.Responder;
import selvolix.smartalytics.convert.Function;

public interface Binder<S, T, R> extends Function<S, T> {
    Responder<T, R> getResponder();
}
