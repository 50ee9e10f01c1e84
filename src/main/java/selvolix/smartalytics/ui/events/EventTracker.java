package selvolix.smartalytics.ui.events;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;

/**
 * Runs the callback registered under an event name in AppState.menuFactory (e.g.
 * "ui_termsAcceptCallback"); a name without a callback only logs.
 */
public class EventTracker {

    public static void trackEvent(String name, @Nullable Object arg) {
        Object callback = AppState.menuFactory == null ? null
                : ObjectUtils.callOrDefaultLogged(() -> AppState.menuFactory.findByName(name), null);
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
        } else {
            Logger2.logObjects(">evttrk no callback for ", name, " ", arg);
        }
    }
}
