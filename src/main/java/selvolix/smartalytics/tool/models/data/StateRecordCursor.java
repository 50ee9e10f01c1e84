package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes StateRecord rows: the first four longs in one call, the other three and activeModes in
 * the completing call.
 */
public final class StateRecordCursor extends Cursor<StateRecord> {
    private final static StateRecord_.StateRecordIdGetter ID_GETTER = StateRecord_.__ID_GETTER;

    private final static int __ID_activeModes = StateRecord_.activeModes.id;
    private final static int __ID_lastUpload = StateRecord_.lastUpload.id;
    private final static int __ID_lastLogUpload = StateRecord_.lastLogUpload.id;
    private final static int __ID_lastAppsUpload = StateRecord_.lastAppsUpload.id;
    private final static int __ID_lastUploadedUsageStatsEnd = StateRecord_.lastUploadedUsageStatsEnd.id;
    private final static int __ID_lastConfigUpdate = StateRecord_.lastConfigUpdate.id;
    private final static int __ID_lastTimeUpdate = StateRecord_.lastTimeUpdate.id;
    private final static int __ID_rebootCounter = StateRecord_.rebootCounter.id;

    public StateRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, StateRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(StateRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(StateRecord entity) {
        collect004000(cursor, 0, PUT_FLAG_FIRST,
                __ID_lastUpload, entity.lastUpload, __ID_lastLogUpload, entity.lastLogUpload,
                __ID_lastAppsUpload, entity.lastAppsUpload, __ID_lastUploadedUsageStatsEnd, entity.lastUploadedUsageStatsEnd);

        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_lastConfigUpdate, entity.lastConfigUpdate,
                __ID_lastTimeUpdate, entity.lastTimeUpdate,
                __ID_rebootCounter, entity.rebootCounter,
                __ID_activeModes, entity.activeModes, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<StateRecord> {
        @Override
        public Cursor<StateRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StateRecordCursor(tx, cursor, boxStore);
        }
    }
}
