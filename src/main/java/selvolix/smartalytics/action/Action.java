/*
 * Maps action names to Action subclasses and rebuilds actions from Android intents. A sender puts
 * an action's toBundle() output into an intent whose action string is the action name. fromIntent
 * looks that name up in the shared static registry, builds the class through its public
 * no-argument constructor and lets the subclass read its fields back through loadFromIntent.
 * Equality and hashing go by action name.
 */
package selvolix.smartalytics.action;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Action {

    protected Action(String actionName) {
        this.actionName = actionName;
    }

    protected String actionName;

    /* Built-in action names, used as intent actions */
    public static final String SA_MSG_ACTION_NAME = "SA_msg";
    protected static final String SA_OVERLAY_ACTION_NAME = "SA_shwOverlay";
    public static final String BS_GENERIC_ACTION_NAME = "bsActGen";
    public static final String BS_PERM_REQ_ACTION_NAME = "bsActPermReq";
    public static final String SA_ACTIVITY_ACTION_NAME = "SA_Actv";

    /** Extra key holding the type name of an action */
    public static final String ACT_TYPE_KEY = "actionTypeExtra";

    /**
     * Shared by all callers and filled with the five built-in names at class load.
     * ConcurrentHashMap rejects null keys and values, so registering a null name or class throws.
     */
    private static Map<String, Class<? extends Action>> registry = new ConcurrentHashMap<>();

    static {
        registry.put(SA_MSG_ACTION_NAME, MessageAction.class);
        registry.put(SA_OVERLAY_ACTION_NAME, OverlayAction.class);
        registry.put(BS_PERM_REQ_ACTION_NAME, PermissionAction.class);
        registry.put(BS_GENERIC_ACTION_NAME, GenericAction.class);
        registry.put(SA_ACTIVITY_ACTION_NAME, ActivityAction.class);
    }

    /** Use this if you are registering a custom Action */
    public static boolean register(final String actionName, final Class<? extends Action> clazz) {
        // First registration wins: a taken name, including a built-in one, is never replaced and
        // the caller gets false.
        if (registry.containsKey(actionName)) {
            Logger2.logDebug("!! Duplicate Action name" + actionName);
            return false;
        }
        registry.put(actionName, clazz);
        return true;
    }

    @Nullable
    public Bundle toBundle() {
        return null;
    }

    /**
     * Does nothing by default; fromIntent calls it only after construction and only when the
     * intent carries at least one extra.
     */
    protected void loadFromIntent(Intent intent) {
    }

    /*
        Creates the Action subclass registered for the intent's action name and loads it
        from the intent extras. Returns null if no class is registered or creation fails.
    */
    public static @Nullable <T extends Action> T fromIntent(final Intent intent) {

        @SuppressWarnings("unchecked")
        T action = null;
        final String actionName = intent.getAction();

        // A missing intent action or an unregistered name leaves clazz null, and the method
        // returns null without logging.
        Class<? extends Action> clazz = actionName != null ? registry.get(actionName) : null;
        if (clazz != null) {
            try {
                final Constructor<? extends Action> constructor = clazz.getConstructor();
                if (constructor != null) {
                    // The action is assigned before loading, so if loadFromIntent throws, the
                    // catch below logs and the already built instance is still returned.
                    action = (T) constructor.newInstance();
                    final Bundle extras = intent.getExtras();
                    if (extras != null && !extras.isEmpty()) {
                        action.loadFromIntent(intent);
                    }
                }
            } catch (Throwable t) {
                Logger2.logDefault("execution", "failed creating action from intent " + t.toString());
                Logger2.logIntent(intent);
            }
        }

        return action;
    }


    public String getActionName() {
        return actionName;
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof Action)) {
            return false;
        }
        Action action = (Action) obj;

        if (actionName != null) {
            return actionName.equals(action.actionName);
        }

        return action.actionName == null;
    }

    @Override
    public int hashCode() {
        return actionName != null ? actionName.hashCode() : super.hashCode();
    }
}
