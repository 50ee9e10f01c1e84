package selvolix.smartalytics.remote.handling.commands;

import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.remote.model.Request;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the bot commands the chat page hands over ({"messageType": "BOT", "content": {...,
 * "command": {"id", "args"}, "phoneValues"}}) and broadcasts the message back with the phone's
 * values in phoneValues, as a GenericAction with the extras "callback" and "message".
 */
public class CommandRouter {

    public static void dispatch(Request request) {
        ThreadHelper.executeOnThreadPool(() -> {
            JsonObject message = request.getCommand().getAsJsonObject().deepCopy();
            JsonObject content = message.has("content") ? message.getAsJsonObject("content") : message;
            JsonObject command = content.getAsJsonObject("command");
            String id = command.get("id").getAsString();
            JsonObject args = command.has("args") ? command.getAsJsonObject("args") : new JsonObject();
            JsonArray values = new JsonArray();
            if ("measure".equals(id)) {
                for (JsonElement paramId : args.getAsJsonArray("paramIds_arg")) {
                    values.add(valueOf(paramId.getAsString(), measure(paramId.getAsString())));
                }
            } else if ("readSettings".equals(id)) {
                for (JsonElement settingId : args.getAsJsonArray("settingIds_arg")) {
                    String setting = settingId.getAsString();
                    values.add(valueOf(setting, Settings.System.getString(Session.getContext().getContentResolver(), setting)));
                }
            } else {
                Logger2.logObjects(">cmdrt unknown command ", id);
            }
            content.add("phoneValues", values);
            Map<String, String> extras = new HashMap<>();
            extras.put("callback", request.getCallbackName());
            extras.put("message", message.toString());
            ActivityLauncher.broadcastAction(new GenericAction(null, extras));
        });
    }

    /**
     * Measures one parameter through its handler; null when no handler measures it.
     */
    static String measure(String paramId) {
        try {
            Measurement handler = (Measurement) SamplingAgent.getHandler(paramId);
            if (handler == null) {
                return null;
            }
            handler.refresh(Collections.singletonList(paramId));
            MeasurementRecord record = handler.getRecord(paramId);
            return record == null ? null : record.getParameterValue();
        } catch (Throwable t) {
            Logger2.logObjects(">cmdrt measuring ", paramId, " threw ", t);
            return null;
        }
    }

    static JsonObject valueOf(String id, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("value", value);
        return o;
    }
}
