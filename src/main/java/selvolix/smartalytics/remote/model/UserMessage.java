package selvolix.smartalytics.remote.model;

import androidx.annotation.Nullable;

/**
 * A message the user sent to the bot, with what the bot service answered for it.
 */
public class UserMessage {

    public String text;
    public String key;
    public String status;
    public String body;
    public String watermark;
    public String reply;

    public UserMessage(String text, @Nullable String key, @Nullable String status) {
        this.text = text;
        this.key = key;
        this.status = status;
    }
}
