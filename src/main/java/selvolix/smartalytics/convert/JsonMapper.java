/*
 * Wraps Gson to convert objects to and from JSON text and trees; a single-object parse that fails
 * is printed and returns null. A static block builds the shared codecs once: a compact one that
 * writes null fields and a pretty-printing one, plus the JsonParser that listFromJson reaches
 * through getTree.
 */
package selvolix.smartalytics.convert;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Vector;

public class JsonMapper {

    /**
     * Compact codec; serializeNulls makes null fields appear as explicit nulls in its output.
     */
    protected static Gson jsonCodec;
    protected static Gson prettyJsonCodec;
    protected static JsonParser jsonTree;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        jsonCodec = builder.create();
        GsonBuilder prettyBuilder = new GsonBuilder();
        prettyBuilder.setPrettyPrinting();
        // The pretty codec is built without serializeNulls, so it omits null fields.
        prettyJsonCodec = prettyBuilder.create();
        jsonTree = new JsonParser();
    }

    public static <T> T fromTree(JsonElement in, Class<T> clazz) {
        T ret = null;
        try {
            // Any exception from Gson, such as a type mismatch, is printed and leaves the result
            // null.
            ret = jsonCodec.fromJson(in, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Nullable
    public static <T> T fromJson(String in, Class<T> clazz) {
        T ret = null;
        try {
            ret = jsonCodec.fromJson(in, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The parse and the getAsJsonArray() call sit outside the try, so their failures reach the caller. A
     * failing element is only logged and dropped, so the list can be shorter than the array.
     */
    @NonNull
    public static <T> List<T> listFromJson(String in, Class<T> clazz) {
        List<T> ret = new Vector<>();
        JsonArray jsonarray = getTree().parse(in).getAsJsonArray();
        for (int j = 0; j < jsonarray.size(); j++) {
            try {
                T instance = jsonCodec.fromJson(jsonarray.get(j), clazz);
                ret.add(instance);
            } catch (Exception e2) {
                Logger2.logDebug("json conversion failed " + e2.toString());
            }

        }
        return ret;
    }

    public static String toJson(Object in) {
        return jsonCodec.toJson(in);
    }

    /**
     * Returns a JsonElement tree, not text, built with the null-writing codec.
     */
    public static JsonElement toJsonString(Object in) {
        return jsonCodec.toJsonTree(in);
    }

    public static JsonParser getTree() {
        return jsonTree;
    }

    public static String prettyJsonFromTree(JsonElement tree) {
        return prettyJsonCodec.toJson(tree);
    }
}
