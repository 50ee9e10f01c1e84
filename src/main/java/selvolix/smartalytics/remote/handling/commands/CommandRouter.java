package selvolix.smartalytics.remote.handling.commands;

import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.battery.ProviderContract;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.remote.model.Request;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
                List<String> paramIds = new ArrayList<>();
                for (JsonElement paramId : args.getAsJsonArray("paramIds_arg")) {
                    paramIds.add(paramId.getAsString());
                }
                Map<String, String> measured = measure(paramIds, args.has("timeout_arg") ? args.get("timeout_arg").getAsLong() : 0L);
                for (String paramId : paramIds) {
                    values.add(valueOf(paramId, measured.get(paramId)));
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
     * Measures the parameters through their handlers, which may measure in the background: waits
     * up to timeoutMs for each parameter to be reported, then reads the records. A parameter no
     * handler measures, or not measured in time, gets null.
     */
    static Map<String, String> measure(List<String> paramIds, long timeoutMs) {
        // one refresh per handler, as a refresh may clear the handler's earlier records
        Map<Measurement, Set<String>> keysByHandler = new HashMap<>();
        Set<String> measurable = new HashSet<>();
        for (String paramId : paramIds) {
            ProviderContract handler = SamplingAgent.getHandler(paramId);
            if (handler instanceof Measurement && measurable.add(paramId)) {
                keysByHandler.computeIfAbsent((Measurement) handler, h -> new HashSet<>()).add(paramId);
            }
        }
        CountDownLatch measuredLatch = new CountDownLatch(measurable.size());
        Set<String> reported = ConcurrentHashMap.newKeySet();
        Consumer<MeasurementRecord> listener = record -> {
            if (reported.add(record.getParameterId())) {
                measuredLatch.countDown();
            }
        };
        Map<String, String> values = new HashMap<>();
        try {
            for (Map.Entry<Measurement, Set<String>> entry : keysByHandler.entrySet()) {
                for (String key : entry.getValue()) {
                    entry.getKey().addListener(key, listener);
                }
                entry.getKey().refresh(entry.getValue());
            }
            measuredLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
            for (Map.Entry<Measurement, Set<String>> entry : keysByHandler.entrySet()) {
                for (String key : entry.getValue()) {
                    MeasurementRecord record = entry.getKey().getRecord(key);
                    values.put(key, record == null ? null : record.getParameterValue());
                }
            }
        } catch (Throwable t) {
            Logger2.logObjects(">cmdrt measuring ", paramIds, " threw ", t);
        } finally {
            for (Map.Entry<Measurement, Set<String>> entry : keysByHandler.entrySet()) {
                for (String key : entry.getValue()) {
                    entry.getKey().removeListener(key, listener);
                }
            }
        }
        return values;
    }

    static JsonObject valueOf(String id, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("value", value);
        return o;
    }
}
