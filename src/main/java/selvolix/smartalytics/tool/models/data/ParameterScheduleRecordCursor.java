/*
 * Writes ParameterScheduleRecord objects into the ObjectBox store. The store obtains instances
 * through the nested Factory, which ParameterScheduleRecord_ exposes as its cursor factory. put
 * reads each field through the entity's getters and pairs it with the property id taken from
 * ParameterScheduleRecord_. It then passes everything to one native collect call and writes the
 * returned id back to the entity.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ParameterScheduleRecordCursor extends Cursor<ParameterScheduleRecord> {

    static final class Factory implements CursorFactory<ParameterScheduleRecord> {
        @Override
        public Cursor<ParameterScheduleRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ParameterScheduleRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * These are copied once at class load from ParameterScheduleRecord_. put passes these model
     * property ids, not array positions, to the native call.
     */
    private static final ParameterScheduleRecord_.ParameterScheduleRecordIdGetter ID_GETTER = ParameterScheduleRecord_.__ID_GETTER;

    private final static int __ID_parameterId = ParameterScheduleRecord_.parameterId.id;

    private final static int __ID_period = ParameterScheduleRecord_.period.id;

    private final static int __ID_lastMeasurementAt = ParameterScheduleRecord_.lastMeasurementAt.id;

    private final static int __ID_priority = ParameterScheduleRecord_.priority.id;

    private final static int __ID_configModeId = ParameterScheduleRecord_.configModeId.id;

    public ParameterScheduleRecordCursor(Transaction transaction, long cursor, BoxStore boxStore) {
        super(transaction, cursor, ParameterScheduleRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ParameterScheduleRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Note: the returned value is the new entity's ID, which is also set on the entity.
     */
    @Override
    public long put(ParameterScheduleRecord entity) {
        Integer parameterId = entity.getParameterId();
        int __id_parameterId = parameterId != null ? __ID_parameterId : 0;

        long period = entity.getPeriod();
        int __id_period = __ID_period;

        long lastMeasurementAt = entity.getLastMeasurementAt();
        int __id_lastMeasurementAt = __ID_lastMeasurementAt;

        int priority = entity.getPriority();
        int configModeId = entity.getConfigModeId();

        // A null parameterId is passed with property id 0 so it is not written
        long parameterIdValue = __id_parameterId != 0 ? parameterId.intValue() : 0L;

        // Values go into slots by type. The four string and byte-array slots are unused. period,
        // lastMeasurementAt and parameterId fill the three long slots, and priority and
        // configModeId fill two int slots. The remaining int, float and double slots get id 0. An
        // entity id of 0 makes the store assign a new id.
        long collect313311 = Cursor.collect313311(cursor, entity.id, 3,
                0, null, 0, null, 0, null, 0, null,
                __id_period, period,
                __id_lastMeasurementAt, lastMeasurementAt,
                __id_parameterId, parameterIdValue,
                __ID_priority, priority,
                __ID_configModeId, configModeId,
                0, 0,
                0, 0.0F,
                0, 0.0);

        // Writing the id back means a second put of the same object updates that record instead of
        // adding another.
        entity.id = collect313311;

        return collect313311;
    }

}
