/*
 * Carries one text message through an intent under the "messageText" extra: toBundle writes it and
 * loadFromIntent reads it back. Since Action.fromIntent calls loadFromIntent only when extras
 * exist, a rebuilt instance without extras keeps a null message.
 */
package selvolix.smartalytics.action;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class MessageAction extends Action {

    protected String message;

    public String getMessage() {
        return message;
    }

    /**
     * Only to be used for its reflection usage in Action.fromIntent()
     */
    public MessageAction() {
        super(Action.SA_MSG_ACTION_NAME);
    }

    public MessageAction(String message) {
        super(Action.SA_MSG_ACTION_NAME);
        this.message = message;
    }

    protected void loadFromIntent(Intent intent) {
        message = intent.getStringExtra("messageText");
    }

    @Nullable
    @Override
    public Bundle toBundle() {

        Bundle bundle = new Bundle();
        bundle.putString("messageText", message);

        return bundle;
    }

    @Override
    public String toString() {
        return SA_MSG_ACTION_NAME + " : " + message;
    }


}
