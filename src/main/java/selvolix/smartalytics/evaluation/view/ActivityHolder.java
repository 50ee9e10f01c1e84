/*
 * Data listener base holding an activity reference that subclasses assign.
 */
package selvolix.smartalytics.evaluation.view;

public abstract class ActivityHolder<D,U> implements DataListener<D, U> {

  protected U activity;

  public ActivityHolder() {
  }

  public U getActivity() {
    return activity;
  }

}
