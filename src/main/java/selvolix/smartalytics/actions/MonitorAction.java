/*
 * Monitor action with no extras; both constructors end in the same super call with its key.
 */
package selvolix.smartalytics.actions;

import selvolix.smartalytics.action.Action;

public class MonitorAction extends Action {

  public MonitorAction() {

    this(0);

  }

  public MonitorAction(int currentSampleSize) {

    super("SA_monitor");

  }

}
