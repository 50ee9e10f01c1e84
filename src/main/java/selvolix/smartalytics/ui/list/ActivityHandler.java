/*
 * Receives an Activity to act on, and Checklist events, through two separate methods.
 */
package selvolix.smartalytics.ui.list;

import android.app.Activity;

import selvolix.smartalytics.app2.events.Checklist;

public interface ActivityHandler {
    void handleActivity(Activity activity);
    void handleEvent(Checklist checklistEvent);
}
