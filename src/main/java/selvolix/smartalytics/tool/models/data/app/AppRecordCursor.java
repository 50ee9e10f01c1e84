/*
 * Writes AppRecord instances into the ObjectBox store, tagging each field with its property id
 * from AppRecord_ and passing all values to the native cursor in one collect call; Factory builds
 * this cursor for a transaction.
 */
package selvolix.smartalytics.tool.models.data.app;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class AppRecordCursor extends Cursor<AppRecord> {
    private final static AppRecord_.AppRecordIdGetter ID_GETTER = AppRecord_.__ID_GETTER;

    /**
     * Read once from AppRecord_ so put tags each value with the id the stored model expects.
     */
    private final static int __ID_appId = AppRecord_.appId.id;
    private final static int __ID_lastHash = AppRecord_.lastHash.id;
    private final static int __ID_lastUpdateTime = AppRecord_.lastUpdateTime.id;
    private final static int __ID_appRemoved = AppRecord_.appRemoved.id;

    public AppRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AppRecord_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(AppRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID (same as passed in; new entity if zero)
     */
    @Override
    public final long put(AppRecord entity) {
        String appId = entity.getAppId();
        // A null appId is passed with property id 0, so that slot is skipped rather than written.
        int __id1 = appId != null ? __ID_appId : 0;

        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id1, appId, 0, null, 0, null, 0, null,
                __ID_lastUpdateTime, entity.lastUpdateTime,
                __ID_lastHash, entity.getLastHash(),
                __ID_appRemoved, entity.isAppRemoved() ? 1L : 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Writing the returned id back gives a new record its assigned id, which createTag and
        // later puts rely on.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Factory to create AppRecordCursor instances.
     */
    static final class Factory implements CursorFactory<AppRecord> {
        @Override
        public Cursor<AppRecord> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new AppRecordCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
