/*
 * Writes FeatureDescriptorRecord objects into the ObjectBox store. The Factory builds a cursor for
 * a transaction and native handle. put sends name and value as strings, featureId and timestamp as
 * longs, and the two flags as 1 or 0, each tagged with its property id from
 * FeatureDescriptorRecord_. It then keeps the returned id on the entity.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class FeatureDescriptorRecordCursor extends Cursor<FeatureDescriptorRecord> {
    private final static FeatureDescriptorRecord_.FeatureDescriptorRecordIdGetter ID_GETTER = FeatureDescriptorRecord_.__ID_GETTER;

    /**
     * Looked up once from FeatureDescriptorRecord_, so put can tag values without touching the
     * Property objects.
     */
    private final static int __ID_featureId = FeatureDescriptorRecord_.featureId.id;
    private final static int __ID_name = FeatureDescriptorRecord_.name.id;
    private final static int __ID_enabled = FeatureDescriptorRecord_.enabled.id;
    private final static int __ID_status = FeatureDescriptorRecord_.status.id;
    private final static int __ID_value = FeatureDescriptorRecord_.value.id;
    private final static int __ID_timestamp = FeatureDescriptorRecord_.timestamp.id;

    public FeatureDescriptorRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FeatureDescriptorRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(FeatureDescriptorRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(FeatureDescriptorRecord entity) {
        String name = entity.name;
        // A null string is sent under id 0, so its slot stays empty and the property is stored as
        // absent.
        int __id1 = name != null ? __ID_name : 0;
        String value = entity.value;
        int __id2 = value != null ? __ID_value : 0;

        // featureId, timestamp and enabled fill the three long slots. With those taken, status
        // goes into the first int slot. Both flags are sent as 1 for true and 0 for false.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id1, name, __id2, value,
                0, null,
                0, null,
                __ID_featureId, entity.featureId,
                __ID_timestamp, entity.timestamp,
                __ID_enabled, entity.enabled ? 1 : 0,
                __ID_status, entity.status ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Storing the assigned id on the entity means a later put of it updates that record rather
        // than adding one.
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<FeatureDescriptorRecord> {
        @Override
        public Cursor<FeatureDescriptorRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new FeatureDescriptorRecordCursor(tx, cursor, boxStore);
        }
    }
}
