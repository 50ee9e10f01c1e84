/*
 * Writes ChartEntry objects into the ObjectBox store. The Factory creates a cursor for a
 * transaction and native handle. put copies parameterId, parameterValue and timestamp into typed
 * slots tagged with ids from ChartEntry_. The id the store assigns is set on the entity and
 * returned, and getId reads it through ChartEntry_'s shared getter.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ChartEntryCursor extends Cursor<ChartEntry> {
    private final static ChartEntry_.ChartEntryIdGetter ID_GETTER = ChartEntry_.__ID_GETTER;

    /**
     * These are cached once from ChartEntry_. They are property ids, not ordinals, so parameterId
     * carries 1 while the id property carries 4.
     */
    private final static int __ID_parameterId = ChartEntry_.parameterId.id;
    private final static int __ID_parameterValue = ChartEntry_.parameterValue.id;
    private final static int __ID_timestamp = ChartEntry_.timestamp.id;

    public ChartEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChartEntry_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ChartEntry entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ChartEntry entity) {
        String parameterId = entity.parameterId;
        // A null string is sent with property id 0, which leaves the slot unused instead of
        // writing a value.
        int __id1 = parameterId != null ? __ID_parameterId : 0;
        String parameterValue = entity.parameterValue;
        int __id2 = parameterValue != null ? __ID_parameterValue : 0;

        // parameterId and parameterValue take the first two string slots, and timestamp takes the
        // first long slot. The remaining string, byte array, long, int, float and double slots are
        // passed as 0 and stay unused.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id1, parameterId, __id2, parameterValue,
                0, null,
                0, null,
                __ID_timestamp, entity.timestamp,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Keeping the assigned id on the object makes a later put of it update the same record.
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<ChartEntry> {
        @Override
        public Cursor<ChartEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ChartEntryCursor(tx, cursor, boxStore);
        }
    }
}
