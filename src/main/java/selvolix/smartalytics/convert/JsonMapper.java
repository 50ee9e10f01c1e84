package selvolix.smartalytics.convert;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;

import g.a.e.e_2;
import g.a.e.f_2;
import g.a.e.h_2;
import g.a.e.k_2;
import g.a.e.p;

import java.util.List;
import java.util.Vector;

public class JsonMapper {

    protected static e_2 jsonCodec;
    protected static e_2 prettyJsonCodec;
    protected static p jsonTree;

    static {
        f_2 builder = new f_2();
        builder.b();
        jsonCodec = builder.a();
        f_2 prettyBuilder = new f_2();
        prettyBuilder.c();
        prettyJsonCodec = prettyBuilder.a();
        jsonTree = new p();
    }

    /**
     * Returns null when the codec throws. The trace is printed, not logged.
     */
    public static <T> T fromTree(k_2 in, Class<T> clazz) {
        T ret = null;
        try {
            ret = jsonCodec.a(in, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Nullable
    public static <T> T fromJson(String in, Class<T> clazz) {
        T ret = null;
        try {
            ret = jsonCodec.a(in, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The parse and the h() call sit outside the try, so their failures reach the caller. A
     * failing element is only logged and dropped, so the list can be shorter than the array.
     */
    @NonNull
    public static <T> List<T> listFromJson(String in, Class<T> clazz) {
        List<T> ret = new Vector<>();
        h_2 jsonarray = getTree().a(in).h();
        for (int j = 0; j < jsonarray.size(); j++) {
            try {
                T instance = jsonCodec.a(jsonarray.get(j), clazz);
                ret.add(instance);
            } catch (Exception e2) {
                Logger2.logDebug("json conversion failed " + e2.toString());
            }

        }
        return ret;
    }

    public static String toJson(Object in) {
        return jsonCodec.a(in);
    }

    public static k_2 toJsonString(Object in) {
        return jsonCodec.b(in);
    }

    public static p getTree() {
        return jsonTree;
    }

    public static String prettyJsonFromTree(k_2 tree) {
        return prettyJsonCodec.a(tree);
    }
}
