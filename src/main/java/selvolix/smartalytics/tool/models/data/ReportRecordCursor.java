/*
 * Writes ReportRecord objects to the ObjectBox store. The store obtains this cursor through the
 * nested Factory, which ReportRecord_ exposes. put collects the two strings and two longs, pairs
 * each with its property id from ReportRecord_, and sends them in one native call. It then stores
 * the returned id on the entity through setId.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ReportRecordCursor extends Cursor<ReportRecord> {

    static final class Factory implements CursorFactory<ReportRecord> {
        @Override
        public Cursor<ReportRecord> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new ReportRecordCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final ReportRecord_.ReportRecordIdGetter ID_GETTER = ReportRecord_.__ID_GETTER;

    private final static int __ID_requestId = ReportRecord_.requestId.id;

    private final static int __ID_dataUploadedAt = ReportRecord_.dataUploadedAt.id;

    private final static int __ID_lastDownloadedAt = ReportRecord_.lastDownloadedAt.id;

    private final static int __ID_filePath = ReportRecord_.filePath.id;

    public ReportRecordCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, ReportRecord_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(ReportRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Note: the returned value is the new entity's ID, which is also set on the entity.
     */
    @Override
    public long put(ReportRecord entity) {
        String requestId = entity.getRequestId();
        // A null string gets property id 0, so the native call skips it. filePath below is handled
        // the same way.
        int __id_requestId = requestId != null ? __ID_requestId : 0;

        String filePath = entity.getFilePath();
        int __id_filePath = filePath != null ? __ID_filePath : 0;

        long dataUploadedAt = entity.getDataUploadedAt();
        // Long fields are always written, so a time of 0 is stored as 0 rather than skipped.
        int __id_dataUploadedAt = __ID_dataUploadedAt;

        long lastDownloadedAt = entity.getLastDownloadedAt();
        int __id_lastDownloadedAt = __ID_lastDownloadedAt;

        // requestId and filePath take the first two string slots, and the times take the first two
        // long slots. Every other slot has id 0 and is unused. The id comes from getId, and 0
        // makes the store assign a new one.
        long collect313311 = Cursor.collect313311(cursor, entity.getId(), 3,
                __id_requestId, requestId, __id_filePath, filePath, 0, null, 0, null,
                __id_dataUploadedAt, dataUploadedAt, __id_lastDownloadedAt, lastDownloadedAt, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);

        // Without this write-back, a second put of the same object would insert a new record.
        entity.setId(collect313311);

        return collect313311;
    }

}
