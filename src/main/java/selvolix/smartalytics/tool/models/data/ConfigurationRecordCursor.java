/*
 * Writes ConfigurationRecord objects into the ObjectBox store. The Factory builds a cursor for
 * each transaction and native handle. put checks each of the five nullable number fields, tags the
 * ones that are set with property ids from ConfigurationRecord_, sends them in one call, and
 * stores the returned id on the entity. getId goes through ConfigurationRecord_'s shared id
 * getter.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ConfigurationRecordCursor extends Cursor<ConfigurationRecord> {
    private final static ConfigurationRecord_.ConfigurationRecordIdGetter ID_GETTER = ConfigurationRecord_.__ID_GETTER;

    private final static int __ID_configId = ConfigurationRecord_.configId.id;
    private final static int __ID_period = ConfigurationRecord_.period.id;
    private final static int __ID_paramId = ConfigurationRecord_.paramId.id;
    private final static int __ID_modeId = ConfigurationRecord_.modeId.id;
    private final static int __ID_priorityId = ConfigurationRecord_.priorityId.id;

    public ConfigurationRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ConfigurationRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ConfigurationRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(ConfigurationRecord entity) {
        // Each wrapper is read once into a local, so the null check and the value sent come from
        // the same read.
        Long configId = entity.configId;
        // A null field gets id 0, telling the store the slot is unused so the property stays
        // absent.
        int __id1 = configId != null ? __ID_configId : 0;
        Integer period = entity.period;
        int __id2 = period != null ? __ID_period : 0;
        Integer paramId = entity.paramId;
        int __id3 = paramId != null ? __ID_paramId : 0;
        Integer modeId = entity.modeId;
        int __id4 = modeId != null ? __ID_modeId : 0;
        Integer priorityId = entity.priorityId;
        int __id5 = priorityId != null ? __ID_priorityId : 0;

        // There are no strings or byte array here, so those four slots are empty. configId, period
        // and paramId fill the three long slots, and modeId and priorityId fill the first two int
        // slots. Each value is sent only when its id is non-zero, because unboxing a null wrapper
        // would throw; otherwise 0 fills the slot.
        long __assignedId = collect313311(cursor, entity.id, 3,
                0, null,
                0, null,
                0, null,
                0, null,
                __id1, __id1 != 0 ? configId : 0,
                __id2, __id2 != 0 ? period : 0,
                __id3, __id3 != 0 ? paramId : 0,
                __id4, __id4 != 0 ? modeId : 0,
                __id5, __id5 != 0 ? priorityId : 0,
                0, 0,
                0, 0,
                0, 0);
        // Writing the assigned id back lets a later put of the same object update its record.
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<ConfigurationRecord> {
        @Override
        public Cursor<ConfigurationRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ConfigurationRecordCursor(tx, cursor, boxStore);
        }
    }
}
