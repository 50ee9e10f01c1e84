/*
 * Lets a subclass bundle custom name-to-class pairs and push each into Action's shared registry
 * via registerAll. A null map becomes empty, and names already taken are silently skipped.
 */
package selvolix.smartalytics.action;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionRegistry {

    protected Map<String, Class<? extends Action>> actions;

    protected ActionRegistry(final Map<String, Class<? extends Action>> actions) {
        if (actions == null) {
            this.actions = new HashMap<>();
        } else {
            this.actions = actions;
        }
    }

    public void registerAll() {
        for (Map.Entry<String, Class<? extends Action>> entry: actions.entrySet()) {
            Action.register(entry.getKey(), entry.getValue());
        }
    }
}
