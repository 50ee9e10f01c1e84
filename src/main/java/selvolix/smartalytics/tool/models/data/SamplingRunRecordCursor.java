package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Writes SamplingRunRecord rows. An unsaved UploadRecord target is put first, so its id can be
 * stored as uploadRecordId.
 */
public final class SamplingRunRecordCursor extends Cursor<SamplingRunRecord> {
    private final static SamplingRunRecord_.SamplingRunRecordIdGetter ID_GETTER = SamplingRunRecord_.__ID_GETTER;

    private final static int __ID_timestamp = SamplingRunRecord_.timestamp.id;
    private final static int __ID_modeId = SamplingRunRecord_.modeId.id;
    private final static int __ID_content = SamplingRunRecord_.content.id;
    private final static int __ID_keyId = SamplingRunRecord_.keyId.id;
    private final static int __ID_size = SamplingRunRecord_.size.id;
    private final static int __ID_rebootCounter = SamplingRunRecord_.rebootCounter.id;
    private final static int __ID_uploaded = SamplingRunRecord_.uploaded.id;
    private final static int __ID_uploadRecordId = SamplingRunRecord_.uploadRecordId.id;

    public SamplingRunRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SamplingRunRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(SamplingRunRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(SamplingRunRecord entity) {
        ToOne<UploadRecord> uploadRecord = entity.uploadRecord;
        if (uploadRecord != null && uploadRecord.internalRequiresPutTarget()) {
            Cursor<UploadRecord> targetCursor = getRelationTargetCursor(UploadRecord.class);
            try {
                uploadRecord.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String content = entity.content;
        int __id4 = content != null ? __ID_content : 0;

        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id4, content, 0, null, 0, null, 0, null,
                __ID_timestamp, entity.timestamp,
                __ID_keyId, entity.keyId,
                __ID_size, entity.size,
                __ID_modeId, entity.modeId, __ID_uploaded, entity.uploaded ? 1 : 0, 0, 0,
                0, 0.0F, 0, 0.0);
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_rebootCounter, entity.rebootCounter,
                __ID_uploadRecordId, uploadRecord != null ? uploadRecord.getTargetId() : 0,
                0, 0, 0, 0);
        entity.id = __assignedId;
        entity.__boxStore = boxStoreForEntities;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<SamplingRunRecord> {
        @Override
        public Cursor<SamplingRunRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SamplingRunRecordCursor(tx, cursor, boxStore);
        }
    }
}
