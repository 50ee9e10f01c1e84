/*
 * Writes CacheRecord objects into the ObjectBox store. The Factory builds a cursor for each
 * transaction and native cursor handle. put copies each field into the slot for its type, tags it
 * with the property id taken from CacheRecord_, and writes the store-assigned id back into the
 * object. getId reads the id through the getter shared with CacheRecord_.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CacheRecordCursor extends Cursor<CacheRecord> {
    private final static CacheRecord_.CacheRecordIdGetter ID_GETTER = CacheRecord_.__ID_GETTER;

    /**
     * Property ids are read once from CacheRecord_, so put can tag each value without a lookup.
     */
    private final static int __ID_key = CacheRecord_.key.id;
    private final static int __ID_value = CacheRecord_.value.id;
    private final static int __ID_expired = CacheRecord_.expired.id;
    private final static int __ID_timestamp = CacheRecord_.timestamp.id;

    public CacheRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CacheRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CacheRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(CacheRecord entity) {
        String key = entity.key;
        // A null string gets property id 0 in place of its real id, so the slot stays unused and
        // the property is stored as absent rather than written.
        int __id1 = key != null ? __ID_key : 0;
        String value = entity.value;
        int __id2 = value != null ? __ID_value : 0;

        // Slots go in fixed order: three strings, one byte array, then three longs, three ints, a
        // float and a double. key and value fill the first two string slots and timestamp the
        // first long slot. expired goes in the second long slot as 1 or 0, since booleans travel
        // as numbers.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id1, key, __id2, value,
                0, null,
                0, null,
                __ID_timestamp, entity.timestamp,
                __ID_expired, entity.expired ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Writing the id back means a later put of the same object updates that record instead of
        // inserting a new one.
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<CacheRecord> {
        @Override
        public Cursor<CacheRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CacheRecordCursor(tx, cursor, boxStore);
        }
    }
}
