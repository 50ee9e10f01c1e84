package selvolix.smartalytics.tool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Consumer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses must call super.onReceive for their listeners to run.
 */
public abstract class FilteredReceiver extends BroadcastReceiver
{
    protected IntentFilter filter;
    protected Set<Consumer<Intent>> listeners;

    public FilteredReceiver(final String... actions) {
        this.filter = buildFilter(actions);
        this.listeners = new HashSet<>();
    }

    /**
     * Null or no actions give a filter that matches no action.
     */
    public static IntentFilter buildFilter(final String... actions) {
        final IntentFilter filter = new IntentFilter();
        if(actions != null) {
            for(final String action: actions) {
                filter.addAction(action);
            }
        }
        return filter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Runs synchronously on the receiving thread in HashSet order, which is unspecified. A
        // listener added twice runs once.
        for(final Consumer<Intent> listener: this.listeners) {
            listener.accept(intent);
        }
    }

    public IntentFilter getFilter() {
        return filter;
    }

    /**
     * A null collection is ignored. This method only adds listeners.
     */
    public void addListeners(@Nullable final Collection<Consumer<Intent>> listeners) {
        if(listeners != null) {
            this.listeners.addAll(listeners);
        }
    }
}
