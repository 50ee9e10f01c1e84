/*
 * Writes an UploadRecord row to ObjectBox within a transaction. put gathers the record's fields in
 * three native calls, gets back the row id, writes it onto the entity and then saves the two
 * relation lists. The Factory is what UploadRecord_ hands to the store for creating these cursors.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated implementation of a cursor for a particular type of an DB entity
 */
public final class UploadRecordCursor extends Cursor<UploadRecord> {
    /**
     * Property ids are cached from UploadRecord_ so that each put passes the schema ids without
     * looking them up.
     */
    private static final UploadRecord_.UploadRecordIdGetter ID_GETTER = UploadRecord_.__ID_GETTER;
    private static final int __ID_smID = UploadRecord_.smID.id;
    private static final int __ID_brand = UploadRecord_.brand.id;
    private static final int __ID_model = UploadRecord_.model.id;
    private static final int __ID_imei1 = UploadRecord_.imei1.id;
    private static final int __ID_imei2 = UploadRecord_.imei2.id;
    private static final int __ID_cpuModel = UploadRecord_.cpuModel.id;
    private static final int __ID_creationTime = UploadRecord_.creationTime.id;
    private static final int __ID_timezone = UploadRecord_.timezone.id;
    private static final int __ID_agreementVersion = UploadRecord_.agreementVersion.id;

    public UploadRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UploadRecord_.__INSTANCE, boxStore);
    }

    private void attachEntity(UploadRecord entity) {
        entity.__boxStore = this.boxStoreForEntities;
    }

    @Override
    public long getId(UploadRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(UploadRecord entity) {
        String smID = entity.getSmID();
        // An id of 0 tells the native call to skip that slot, so a null string is left unwritten
        // instead of being stored.
        int __id1 = smID != null ? __ID_smID : 0;
        String brand = entity.getBrand();
        int __id2 = brand != null ? __ID_brand : 0;
        String model = entity.getModel();
        int __id3 = model != null ? __ID_model : 0;
        String imei1 = entity.getImei1();
        int __id4 = imei1 != null ? __ID_imei1 : 0;
        // The first call opens the put and the middle one adds more strings. Only the last call,
        // flagged complete, takes the entity's id and returns the stored one; an id of 0 means a
        // new row that receives a fresh id.
        collect400000(this.cursor, 0L, PUT_FLAG_FIRST, __id1, smID, __id2, brand, __id3, model, __id4, imei1);
        String imei2 = entity.getImei2();
        int __id5 = imei2 != null ? __ID_imei2 : 0;
        String cpuModel = entity.getCpuModel();
        int __id6 = cpuModel != null ? __ID_cpuModel : 0;
        String timezone = entity.getTimezone();
        int __id7 = timezone != null ? __ID_timezone : 0;
        String agreementVersion = entity.getAgreementVersion();
        int __id8 = agreementVersion != null ? __ID_agreementVersion : 0;
        collect400000(this.cursor, 0L, 0, __id5, imei2, __id6, cpuModel, __id7, timezone, __id8, agreementVersion);
        Long creationTime = entity.getCreationTime();
        int __id9 = creationTime != null ? __ID_creationTime : 0;
        // creationTime is the only numeric field, so the remaining slots are passed as unused
        // zeros.
        long id = collect004000(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, __id9, __id9 != 0 ? creationTime.longValue() : 0L, 0, 0L, 0, 0L, 0, 0L);
        entity.id = id;
        this.attachEntity(entity);
        // Relations are applied only once the id is known and assigned, since link entries need
        // the source id.
        checkApplyToManyToDb(entity.getKeys(), KeyRecord.class);
        checkApplyToManyToDb(entity.getSamplingRecords(), SamplingRunRecord.class);
        return id;
    }
    static final class Factory implements CursorFactory<UploadRecord> {
        Factory() {
        }

        @Override
        public Cursor<UploadRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UploadRecordCursor(tx, cursor, boxStore);
        }
    }
}
