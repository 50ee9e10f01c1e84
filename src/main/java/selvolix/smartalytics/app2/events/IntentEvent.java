/*
 * Event carrying the Intent handed back with an activity result, tagged with type code 853 and its
 * source activity.
 */
package selvolix.smartalytics.app2.events;

import android.content.Intent;

import selvolix.smartalytics.ui.activity.BaseActivity;

public class IntentEvent extends AppEvent{

    protected Intent intent;

    public IntentEvent(BaseActivity source, int requestCode, int resultCode, Intent data) {
        super(853, source);
        this.intent = data;
    }
}
