/*
 * Puts AppsSnapshotRecord instances into the ObjectBox store in a fixed order: first the linked
 * KeyRecord if it still needs saving, then the snapshot's own columns including the key's id, then
 * the pending changes of its AppRecord list. Factory builds this cursor for a transaction.
 */
package selvolix.smartalytics.tool.models.data.app;

import selvolix.smartalytics.tool.models.data.KeyRecord;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

public final class AppsSnapshotRecordCursor extends Cursor<AppsSnapshotRecord> {
    private final static AppsSnapshotRecord_.AppsSnapshotRecordIdGetter ID_GETTER = AppsSnapshotRecord_.__ID_GETTER;

    private final static int __ID_timestamp = AppsSnapshotRecord_.timestamp.id;
    private final static int __ID_content = AppsSnapshotRecord_.content.id;
    private final static int __ID_keyId = AppsSnapshotRecord_.keyId.id;

    public AppsSnapshotRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AppsSnapshotRecord_.__INSTANCE, boxStore);
    }

    /**
     * Gives the saved entity the store reference its relations need after this call.
     */
    private void attachEntity(AppsSnapshotRecord entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Override
    public final long getId(AppsSnapshotRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(AppsSnapshotRecord entity) {
        ToOne<KeyRecord> key = entity.getKey();
        // The target is saved first so getTargetId below yields its assigned id rather than zero;
        // the relation cursor is closed in finally even if that put throws.
        if (key != null && key.internalRequiresPutTarget()) {
            Cursor<KeyRecord> keyRecordCursor = getRelationTargetCursor(KeyRecord.class);
            try {
                key.internalPutTarget(keyRecordCursor);
            } finally {
                keyRecordCursor.close();
            }
        }

        String content = entity.getContent();
        // A null content is passed with property id 0 and is not written.
        int __id1 = content != null ? __ID_content : 0;

        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id1, content, 0, null, 0, null, 0, null,
                __ID_timestamp, entity.getTimestamp(),
                __ID_keyId, entity.getKey().getTargetId(),
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // The id must be set before the to-many changes are applied, since those links point at
        // this snapshot's id.
        entity.setId(__assignedId);
        attachEntity(entity);

        ToMany<AppRecord> appEntities = entity.getContainedApps();
        checkApplyToManyToDb(appEntities, AppRecord.class);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<AppsSnapshotRecord> {
        @Override
        public Cursor<AppsSnapshotRecord> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new AppsSnapshotRecordCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
