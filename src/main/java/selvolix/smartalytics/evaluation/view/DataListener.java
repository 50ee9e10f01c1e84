/*
 * Callback receiving one data item of type D per accept call.
 */
package selvolix.smartalytics.evaluation.view;

public interface DataListener<D, U> {

  void accept(D data);

}
