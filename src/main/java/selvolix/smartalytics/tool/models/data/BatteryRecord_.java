package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity BatteryRecord. Can be used for referencing DB names.
 * @generated
 */
public final class BatteryRecord_ implements EntityInfo<BatteryRecord> {
    public static final String __DB_NAME = "BatteryRecord";
    public static final int __ENTITY_ID = 12;
    public static final String __ENTITY_NAME = "BatteryRecord";
    public static final Class<BatteryRecord> __ENTITY_CLASS = BatteryRecord.class;
    public static final CursorFactory<BatteryRecord> __CURSOR_FACTORY = new BatteryRecordCursor.Factory();
    static final BatteryRecordIdGetter __ID_GETTER = new BatteryRecordIdGetter();
    public final static BatteryRecord_ __INSTANCE = new BatteryRecord_();
    public static final Property<BatteryRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<BatteryRecord> timestamp = new Property<>(__INSTANCE, 1, 2, long.class, "timestamp");

    public static final Property<BatteryRecord> modeId = new Property<>(__INSTANCE, 2, 3, int.class, "modeId");

    public static final Property<BatteryRecord> level = new Property<>(__INSTANCE, 3, 4, Integer.class, "level");

    public static final Property<BatteryRecord> voltage = new Property<>(__INSTANCE, 4, 5, Short.class, "voltage");

    public static final Property<BatteryRecord> temperature = new Property<>(__INSTANCE, 5, 6, Short.class, "temperature");

    public static final Property<BatteryRecord> current = new Property<>(__INSTANCE, 6, 7, Integer.class, "current");

    public static final Property<BatteryRecord> averageCurrent = new Property<>(__INSTANCE, 7, 8, Integer.class, "averageCurrent");

    public static final Property<BatteryRecord> energyCounter = new Property<>(__INSTANCE, 8, 9, Long.class, "energyCounter");

    public static final Property<BatteryRecord> status = new Property<>(__INSTANCE, 9, 10, Byte.class, "status");

    public static final Property<BatteryRecord> chargerType = new Property<>(__INSTANCE, 10, 11, Byte.class, "chargerType");

    public static final Property<BatteryRecord> health = new Property<>(__INSTANCE, 11, 12, Byte.class, "health");

    @SuppressWarnings("unchecked")
    public static final Property<BatteryRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            modeId,
            level,
            voltage,
            temperature,
            current,
            averageCurrent,
            energyCounter,
            status,
            chargerType,
            health
    };

    public static final Property<BatteryRecord> __ID_PROPERTY = id;

    @Override
    public Property<BatteryRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<BatteryRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<BatteryRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public CursorFactory<BatteryRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<BatteryRecord> getIdGetter() {
        return __ID_GETTER;
    }
    /**
     * @generated
     */
    static final class BatteryRecordIdGetter implements IdGetter<BatteryRecord> {
        @Override
        public long getId(BatteryRecord object) {
            return object.id;
        }
    }

}
