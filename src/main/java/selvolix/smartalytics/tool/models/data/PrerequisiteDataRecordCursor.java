/*
 * Writes PrerequisiteDataRecord objects to the ObjectBox store through a single native call that
 * carries the four string properties. The nested Factory lets the store create this cursor. The
 * property ids come from PrerequisiteDataRecord_, whose cursor factory is this Factory.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PrerequisiteDataRecordCursor extends Cursor<PrerequisiteDataRecord> {

    static final class Factory implements CursorFactory<PrerequisiteDataRecord> {
        @Override
        public Cursor<PrerequisiteDataRecord> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new PrerequisiteDataRecordCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final PrerequisiteDataRecord_.PrerequisiteDataRecordIdGetter ID_GETTER = PrerequisiteDataRecord_.__ID_GETTER;

    private final static int __ID_smId = PrerequisiteDataRecord_.smId.id;

    private final static int __ID_smToken = PrerequisiteDataRecord_.smToken.id;

    private final static int __ID_imei = PrerequisiteDataRecord_.imei.id;

    private final static int __ID_cpuModel = PrerequisiteDataRecord_.cpuModel.id;

    public PrerequisiteDataRecordCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, PrerequisiteDataRecord_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(PrerequisiteDataRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Note: the returned value is the new entity's ID, which is also set on the entity.
     */
    @Override
    public long put(PrerequisiteDataRecord entity) {
        String smId = entity.getSmId();
        // A null string gets property id 0, which makes the native call skip that slot. The same
        // applies to the three strings below.
        int __id_smId = smId != null ? __ID_smId : 0;

        String smToken = entity.getSmToken();
        int __id_smToken = smToken != null ? __ID_smToken : 0;

        String imei = entity.getImei();
        int __id_imei = imei != null ? __ID_imei : 0;

        String cpuModel = entity.getCpuModel();
        int __id_cpuModel = cpuModel != null ? __ID_cpuModel : 0;

        // collect400000 has exactly four string slots, which hold all four fields, so one call
        // writes the whole object. An entity id of 0 makes the store assign a new one.
        long collect400000 = Cursor.collect400000(cursor, entity.id, 3,
                __id_smId, smId, __id_smToken, smToken,
                __id_imei, imei, __id_cpuModel, cpuModel);

        // The assigned id is written back so the next put of this object updates the same record.
        entity.id = collect400000;

        return collect400000;
    }

}
