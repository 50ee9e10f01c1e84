package selvolix.smartalytics.callbacks;

import selvolix.smartalytics.core.function.Consumer;

/**
 * responds to an event, typically by handing a value to a consumer.
 **/
public interface Responder<D, R> {
  /**
   * Receives the converted data and the consumer that the result of type R is meant to reach.
   */
  void accept(D data, Consumer<R> action);
}
