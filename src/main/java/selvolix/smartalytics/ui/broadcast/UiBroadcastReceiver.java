/*
 * Sends app-local broadcast actions to per-action handlers while bound to an activity. register
 * builds an IntentFilter from the handlers' action names, registers the receiver as not exported
 * and puts it at the front of a static registry shared by all instances; unregister reverses both.
 * onReceive turns the intent into an Action and runs its handler only while an activity is bound,
 * logging failures. Receivers that are not keep-alive skip delivery while another receiver sits
 * ahead of them in the registry.
 */
package selvolix.smartalytics.ui.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class UiBroadcastReceiver<A extends Action> extends BroadcastReceiver {

    /**
     * Lookups by action depend on how Action implements equals and hashCode.
     */
    protected Map<Action, Consumer<A>> handlers = new HashMap<>();
    protected Activity activity;
    protected IntentFilter intentFilter;
    protected boolean keepAlive;
    /**
     * Index 0 holds the most recently registered receiver, because register inserts at the front.
     */
    protected static volatile List<UiBroadcastReceiver> registry = new Vector<>();

    public UiBroadcastReceiver(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }


    /**
     * The filter is built only in register, so handlers must be added before registering for their
     * actions to arrive.
     */
    public UiBroadcastReceiver addHandler(A action, Consumer<A> action2) {
        handlers.put(action, action2);
        return this;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isActivityBound() {
        return this.activity != null;
    }

    public boolean unregister() {
        try {
            if (this.activity != null) {
                activity.unregisterReceiver(this);
                activity = null;
                registry.remove(this);
            }
            return true;
        }
        catch (Exception ex) {
            Logger2.logException(ex, "execution", (byte) 2);
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A position above 0 means a later-registered receiver is in front. A receiver absent from
        // the registry gives -1 and still receives.
        if (!keepAlive && registry.indexOf(this) > 0) {
            Logger2.logObjects(this + " > ", activity, " sleeping  in background ", intent.getAction());
            return;
        }

        Action action = Action.fromIntent(intent);
        if (action != null) {
            Logger2.logObjects(activity, " got action ", action);
            Consumer<A> consumer = handlers.get(action);
            if (consumer != null) {
                try {
                    if (activity != null) {
                        consumer.accept((A) action);
                    }
                } catch (Exception ex) {
                    Logger2.logException(ex, "execution", (byte) 2);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "uibroadcastrecv " + Integer.toHexString(hashCode());
    }

    public boolean matchesAction(A action) {
        return (intentFilter != null && intentFilter.hasAction(action.getActionName()));
    }


    public boolean register(@NonNull Activity activity) {
        boolean ok = false;
        this.activity = activity;
        // With no handlers nothing is registered and false is returned, but the activity stays
        // set, so isActivityBound reports true.
        if (!handlers.isEmpty()) {
            ok = true;
            intentFilter = new IntentFilter();
            Set<Action> actions = handlers.keySet();
            for (Action action : actions) {
                intentFilter.addAction(action.getActionName());
            }

            androidx.core.content.ContextCompat.registerReceiver(this.activity, this, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
            registry.add(0, this);
        }
        return ok;
    }

    public Activity getActivity() {
        return activity;
    }
}
