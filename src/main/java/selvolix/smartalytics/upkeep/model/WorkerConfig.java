package selvolix.smartalytics.upkeep.model;

import androidx.annotation.NonNull;

import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of one alert watcher: named values plus the enabled flag and the notification interval,
 * kept as one JSON object in the watcher's config file.
 */
public class WorkerConfig {
    static final String KEY_ENABLED = "watcherEnabled";
    static final String KEY_INTERVAL = "notifInterval";

    protected Map<String, JsonElement> values = new TreeMap<>();
    protected boolean watcherEnabled;
    protected long notifInterval = 30 * 60 * 1000L;

    public WorkerConfig() {
    }

    /**
     * A missing or unreadable file gives an empty config.
     */
    @NonNull
    public static WorkerConfig loadFrom(File file) {
        WorkerConfig cfg = new WorkerConfig();
        if (file == null || !file.exists()) {
            return cfg;
        }
        try {
            JsonObject root = JsonParser.parseString(FileOps.readFile(file)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (KEY_ENABLED.equals(entry.getKey())) {
                    cfg.watcherEnabled = entry.getValue().getAsBoolean();
                } else if (KEY_INTERVAL.equals(entry.getKey())) {
                    cfg.notifInterval = entry.getValue().getAsLong();
                } else {
                    cfg.values.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Logger2.logObjects(">wkcfg unreadable ", file, e);
        }
        return cfg;
    }

    public boolean saveTo(File file) {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            root.add(entry.getKey(), entry.getValue());
        }
        root.add(KEY_ENABLED, new JsonPrimitive(watcherEnabled));
        root.add(KEY_INTERVAL, new JsonPrimitive(notifInterval));
        FileOps.writeFile(root.toString(), file);
        return file.exists();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @SafeVarargs
    public final void init(Pair<String, JsonElement>... defaults) {
        for (Pair<String, JsonElement> pair : defaults) {
            values.put(pair.first, pair.second);
        }
    }

    public Map<String, JsonElement> getValues() {
        return values;
    }

    public JsonElement get(String key) {
        return values.get(key);
    }

    public void put(String key, JsonElement value) {
        values.put(key, value);
    }

    public boolean shouldEnableWatcher() {
        return watcherEnabled;
    }

    public void setWatcherEnabled(boolean enabled) {
        watcherEnabled = enabled;
    }

    public Long getNotifInterval() {
        return notifInterval;
    }
}
