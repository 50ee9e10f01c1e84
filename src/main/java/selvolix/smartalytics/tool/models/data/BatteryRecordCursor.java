package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * DAO for objectbox
 * @generated
 */
public final class BatteryRecordCursor extends Cursor<BatteryRecord> {

    private final static BatteryRecord_.BatteryRecordIdGetter ID_GETTER = BatteryRecord_.__ID_GETTER;

    private final static int __ID_timestamp = BatteryRecord_.timestamp.id;
    private final static int __ID_modeId = BatteryRecord_.modeId.id;
    private final static int __ID_level = BatteryRecord_.level.id;
    private final static int __ID_voltage = BatteryRecord_.voltage.id;
    private final static int __ID_temperature = BatteryRecord_.temperature.id;
    private final static int __ID_current = BatteryRecord_.current.id;
    private final static int __ID_averageCurrent = BatteryRecord_.averageCurrent.id;
    private final static int __ID_energyCounter = BatteryRecord_.energyCounter.id;
    private final static int __ID_status = BatteryRecord_.status.id;
    private final static int __ID_chargerType = BatteryRecord_.chargerType.id;
    private final static int __ID_health = BatteryRecord_.health.id;

    public BatteryRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BatteryRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(BatteryRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(BatteryRecord entity) {
        Long energyCounter = entity.getEnergyCounter();
        int __id10 = energyCounter != null ? __ID_energyCounter : 0;
        Integer level = entity.getLevel();
        int __id4 = level != null ? __ID_level : 0;
        Integer current = entity.getCurrent();
        int __id7 = current != null ? __ID_current : 0;
        Integer averageCurrent = entity.getAverageCurrent();
        int __id8 = averageCurrent != null ? __ID_averageCurrent : 0;

        collect313311(this.cursor, 0, 1, 0, null, 0, null, 0, null, 0, null, __ID_timestamp, entity.getTimestamp(), __id10, __id10 != 0 ? energyCounter.longValue() : 0, __ID_modeId, entity.getModeId(), __id4, __id4 != 0 ? level.intValue() : 0, __id7, __id7 != 0 ? current.intValue() : 0, __id8, __id8 != 0 ? averageCurrent.intValue() : 0, 0, 0, 0, 0);

        Short voltage = entity.getVoltage();
        int __id5 = voltage != null ? __ID_voltage : 0;
        Short temperature = entity.getTemperature();
        int __id6 = temperature != null ? __ID_temperature : 0;
        Byte status = entity.getStatus();
        int __id11 = status != null ? __ID_status : 0;
        Byte chargerType = entity.getChargerType();
        int __id12 = chargerType != null ? __ID_chargerType : 0;
        Byte health = entity.getHealth();
        int __id13 = health != null ? __ID_health : 0;

        long __assignedId = collect313311(this.cursor, entity.id, 2, 0, null, 0, null, 0, null, 0, null, __id5, __id5 != 0 ? voltage.shortValue() : 0, __id6, __id6 != 0 ? temperature.shortValue() : 0, __id11, __id11 != 0 ? status.byteValue() : 0, __id12, __id12 != 0 ? chargerType : 0, __id13, __id13 != 0 ? health : 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }
    /**
     * @generated
     */
    static final class Factory implements CursorFactory<BatteryRecord> {
        @Override
        public Cursor<BatteryRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BatteryRecordCursor(tx, cursor, boxStore);
        }
    }
}
