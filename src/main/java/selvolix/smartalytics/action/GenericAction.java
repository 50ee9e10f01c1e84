package selvolix.smartalytics.action;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Formats;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Action whose payload is a flat string map. The type under ACT_TYPE_KEY tells apart actions that
 * share one name.
 */
public class GenericAction extends Action {


    protected Map<String, String> extras;

    /**
     * Mapping of action param/value pairs
     */
    public Map<String, String> getExtras() {
        return extras;
    }


    /**
     * Only to be used for its reflection usage in Action.fromIntent()
     */
    public GenericAction() {
        this(null,null);
    }

    public GenericAction(@Nullable String actionType, @Nullable Map<String, String> extras) {

        // A null name selects BS_GENERIC_ACTION_NAME.
        this(null,actionType, extras);
    }

    /**
     * @param actionName Name the action is registered under; defaults to the generic action name.
     * @param actionType If you don't define this type, consumers won't be able to navigate or control the flow based on arbitrary type
     * @param extra      Store any params you want
     */
    public GenericAction(@Nullable String actionName, @Nullable String actionType, @Nullable Map<String, String> extra) {

        super(actionName != null ? actionName : Action.BS_GENERIC_ACTION_NAME);

        // Always non-null, so subclasses can put entries right after calling super.
        extras = new HashMap<>();

        if (actionType != null) {
            extras.put(ACT_TYPE_KEY, actionType);
        }

        if (extra != null) {
            // An entry in extra under ACT_TYPE_KEY overrides actionType.
            extras.putAll(extra);
        }
    }

    @Override
    protected void loadFromIntent(Intent intent) {

        // Merges into the existing extras. Non-null values are stored via toString, so typed
        // values become strings and null values are dropped.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                final Object extra = bundle.get(key);
                if (extra != null) {
                    extras.put(key, extra.toString());
                }
            }
        }
    }

    @Override
    @Nullable
    public Bundle toBundle() {
        // Every value is written as a string, so a reloaded action sees the same strings.
        Bundle bundle = new Bundle();

        Set<Map.Entry<String, String>> entries = extras.entrySet();
        for (Map.Entry<String, String> entry: entries) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return bundle;
    }

    @Nullable
    public String getActionType() {
        return extras.get(ACT_TYPE_KEY);
    }


    @Override
    public boolean equals(Object o) {
        // Two typed generic actions compare by type only, ignoring name and params. Untyped ones,
        // and any other action, compare by name.
        if (o instanceof GenericAction) {
            GenericAction ga2 = (GenericAction) o;
            // Differences in any parameter/value are not considered!
            String type = getActionType();
            if (type == null) {
                return ga2.getActionType() == null && super.equals(o);
            }
            return type.equals(ga2.getActionType());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        final String actionType = getActionType();
        // Hashes the type when set, otherwise the name.
        return actionType != null ? actionType.hashCode() : super.hashCode();
    }


    public String toString() {
        return actionName + " "  + Formats.mapToString(extras, false);
    }

}
