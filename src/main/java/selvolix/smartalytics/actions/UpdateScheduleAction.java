/*
 * Schedule-update action that carries only its key and no extras.
 */
package selvolix.smartalytics.actions;

import selvolix.smartalytics.action.Action;

public class UpdateScheduleAction extends Action {

  public UpdateScheduleAction() {

    super("SA_updschd");

  }

}
