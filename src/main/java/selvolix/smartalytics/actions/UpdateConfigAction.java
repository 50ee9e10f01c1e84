/*
 * Config-update action that carries only its key and no extras.
 */
package selvolix.smartalytics.actions;

import selvolix.smartalytics.action.Action;

public class UpdateConfigAction extends Action {

  public UpdateConfigAction() {

    super("SA_updcfg");

  }

}
