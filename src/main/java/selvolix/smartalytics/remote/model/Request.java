package selvolix.smartalytics.remote.model;

import com.google.gson.JsonElement;

/**
 * A command the chat page hands to the app, with the page function that takes its result.
 */
public class Request {

    protected JsonElement command;
    protected String callbackName;

    public Request(JsonElement command, String callbackName) {
        this.command = command;
        this.callbackName = callbackName;
    }

    public JsonElement getCommand() {
        return command;
    }

    public String getCallbackName() {
        return callbackName;
    }
}
