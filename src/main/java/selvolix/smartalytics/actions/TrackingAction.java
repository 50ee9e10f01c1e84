/*
 * Tracking action that carries only its key and no extras.
 */
package selvolix.smartalytics.actions;

import selvolix.smartalytics.action.Action;

public class TrackingAction extends Action {

  public TrackingAction() {

    super("SA_tck");

  }

}
