/*
 * Base for measurement groups that map status code strings to provider functions, keep the latest
 * record per code and push new records to per-code listeners. Subclasses register providers in
 * their constructors and call store from refresh; store creates the record through SamplingAgent,
 * replaces the previous one and, when listeners exist, hands a snapshot of that code's listener
 * list to a background task. The listeners map is guarded by synchronizing on itself, and
 * hasListeners is a cheap flag kept in step with whether any listener remains.
 */
package selvolix.smartalytics.battery;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Measurement<MeasurementMethod> implements ProviderContract {
    /**
     * A plain HashMap filled during construction by register; the refresh implementations shown
     * only read it.
     */
    protected Map<String, MeasurementMethod> measurementMethods = new HashMap<>();
    protected volatile Map<String, MeasurementRecord> records = new ConcurrentHashMap<>();
    protected volatile Map<String, List<Consumer<MeasurementRecord>>> listeners = new ConcurrentHashMap<>();
    protected boolean hasListeners = false;
    /**
     * Codes given to the varargs constructor, each mapped to 0; they serve as the key set only
     * when no provider has been registered.
     */
    protected Map<String, Long> defaultKeys = new HashMap<>();

    protected Measurement() {
    }

    protected Measurement(@NonNull StatusCode... codes) {
        this();
        for (StatusCode key : codes) {
            defaultKeys.put(key.getCode(), 0L);
        }
    }

    public static String emptyValue() {
        return "";
    }

    protected void register(StatusCode code, MeasurementMethod method) {
        measurementMethods.put(code.getCode(), method);
    }

    @Nullable
    public MeasurementMethod getMethod2(String key) {
        return measurementMethods.get(key);
    }

    @Override
    public Collection<String> getKeys() {
        // A subclass that registers providers gets their codes here, even when they differ from
        // the codes it passed to the constructor.
        if (measurementMethods != null && !measurementMethods.isEmpty()) {
            return measurementMethods.keySet();
        } else {
            return defaultKeys.keySet();
        }
    }

    public Collection<MeasurementRecord> getRecords() {
        return records.values();
    }

    public boolean addListener(String code, Consumer<MeasurementRecord> listener) {
        synchronized (listeners) {
            List<Consumer<MeasurementRecord>> list = listeners.get(code);
            if (list == null) {
                // Vector's methods are synchronized, so the list can be added to or removed from
                // on its own.
                list = new Vector<>();
                listeners.put(code, list);
            }
            list.add(listener);
            // Set on every add; removeListener recomputes it from the remaining list sizes.
            hasListeners = true;
            return true;
        }
    }

    public void removeListener(@Nullable String code, Consumer<MeasurementRecord> listener) {
        synchronized (listeners) {
            int count = 0;
            // With a code, the listener is removed only from that code's list; with null it is
            // removed from every list. Both paths total the remaining listeners across all codes.
            if (code != null) {
                List<Consumer<MeasurementRecord>> list = listeners.get(code);
                if (list != null) {
                    list.remove(listener);
                }
                for (List<Consumer<MeasurementRecord>> lst : listeners.values()) {
                    count += lst.size();
                }
            } else {
                for (List<Consumer<MeasurementRecord>> list : listeners.values()) {
                    list.remove(listener);
                    count += list.size();
                }
            }
            // Emptied lists stay in the map but count as 0, so hasListeners turns false once every
            // list is empty.
            hasListeners = count > 0;
        }
    }

    @Nullable
    public MeasurementRecord getRecord(String code) {
        return records.get(code);
    }

    protected void store(String code, String value) {
        // The record is created and cached even when no one listens.
        MeasurementRecord r = SamplingAgent.recordMeasurement(code, value);
        records.put(code, r);
        // hasListeners is read outside the lock as a quick skip; the list lookup itself happens
        // under the lock.
        if (hasListeners) {
            synchronized (listeners) {
                List<Consumer<MeasurementRecord>> list = listeners.get(code);
                if (list != null) {
                    // Notification is asynchronous, so store returns before consumers see the
                    // record.
                    ThreadHelper.executeAsyncTask(new RecordNotifier(list, r));
                }
            }
        }
    }

    public interface ValueProvider {
        String get();
    }

    public interface KeyedProvider<T> {
        String get(T paramName);
    }

    class RecordNotifier extends AsyncTask {
        List<Consumer<MeasurementRecord>> consumers;
        MeasurementRecord record;

        public RecordNotifier(@NonNull List<Consumer<MeasurementRecord>> listeners, MeasurementRecord record) {
            // Copying at creation means listeners added or removed afterwards do not affect this
            // delivery.
            this.consumers = new ArrayList<>(listeners);
            this.record = record;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Every consumer in the snapshot receives the same record, in list order, on the
            // background thread.
            for (Consumer<MeasurementRecord> consumer : consumers) {
                consumer.accept(record);
            }
            return null;
        }
    }

}
