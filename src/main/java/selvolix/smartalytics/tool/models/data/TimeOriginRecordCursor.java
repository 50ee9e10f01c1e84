package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes TimeOriginRecord rows with one collect313311 call, using property ids from
 * TimeOriginRecord_.
 */
public final class TimeOriginRecordCursor extends Cursor<TimeOriginRecord> {
    private final static TimeOriginRecord_.TimeOriginRecordIdGetter ID_GETTER = TimeOriginRecord_.__ID_GETTER;

    private final static int __ID_utcTimeReference = TimeOriginRecord_.utcTimeReference.id;
    private final static int __ID_diffWithDeviceClock = TimeOriginRecord_.diffWithDeviceClock.id;
    private final static int __ID_referenceSource = TimeOriginRecord_.referenceSource.id;
    private final static int __ID_rebootCounter = TimeOriginRecord_.rebootCounter.id;

    public TimeOriginRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TimeOriginRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TimeOriginRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TimeOriginRecord entity) {
        String referenceSource = entity.referenceSource;
        int __id3 = referenceSource != null ? __ID_referenceSource : 0;

        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, referenceSource, 0, null, 0, null, 0, null,
                __ID_utcTimeReference, entity.utcTimeReference,
                __ID_diffWithDeviceClock, entity.diffWithDeviceClock,
                __ID_rebootCounter, entity.rebootCounter,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<TimeOriginRecord> {
        @Override
        public Cursor<TimeOriginRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TimeOriginRecordCursor(tx, cursor, boxStore);
        }
    }
}
