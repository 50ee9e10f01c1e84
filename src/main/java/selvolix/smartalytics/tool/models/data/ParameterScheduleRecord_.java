package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Metadata ObjectBox uses to map ParameterScheduleRecord. The cursor reads its property database
 * ids from here.
 */
public final class ParameterScheduleRecord_ implements EntityInfo<ParameterScheduleRecord> {

    public static final Class<ParameterScheduleRecord> __ENTITY_CLASS = ParameterScheduleRecord.class;

    public static final CursorFactory<ParameterScheduleRecord> __CURSOR_FACTORY = new ParameterScheduleRecordCursor.Factory();

    static final ParameterScheduleRecordIdGetter __ID_GETTER = new ParameterScheduleRecordIdGetter();

    static final class ParameterScheduleRecordIdGetter implements IdGetter<ParameterScheduleRecord> {
        @Override
        public long getId(ParameterScheduleRecord object) {
            return object.id;
        }
    }

    /**
     * Must precede the Property fields. Statics initialise top to bottom and each Property takes
     * this instance, so declaring it later would hand them null.
     */
    public static final ParameterScheduleRecord_ __INSTANCE = new ParameterScheduleRecord_();

    /**
     * The position and database id differ here, 0 versus 6. The cursor uses only the database id.
     */
    public final static Property<ParameterScheduleRecord> id = new Property<ParameterScheduleRecord>(__INSTANCE, 0, 6, long.class, "id", true,
            "id");

    /**
     * This is a boxed Integer, so the cursor skips it when it is null.
     */
    public final static Property<ParameterScheduleRecord> parameterId = new Property<ParameterScheduleRecord>(__INSTANCE, 1, 1, Integer.class,
            "parameterId");

    public final static Property<ParameterScheduleRecord> period = new Property<ParameterScheduleRecord>(__INSTANCE, 2, 2, long.class, "period");

    public final static Property<ParameterScheduleRecord> lastMeasurementAt = new Property<ParameterScheduleRecord>(__INSTANCE, 3, 3, long.class,
            "lastMeasurementAt");

    public final static Property<ParameterScheduleRecord> priority = new Property<ParameterScheduleRecord>(__INSTANCE, 4, 4, int.class,
            "priority");

    public final static Property<ParameterScheduleRecord> configModeId = new Property<ParameterScheduleRecord>(__INSTANCE, 5, 5, int.class,
            "configModeId");

    /**
     * Array order must match each property's second argument, 0 through 5.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ParameterScheduleRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            parameterId,
            period,
            lastMeasurementAt,
            priority,
            configModeId
    };

    public final static Property<ParameterScheduleRecord> __ID_PROPERTY = id;

    public final static String __DB_NAME = "ParameterScheduleRecord";

    public final static String __ENTITY_NAME = "ParameterScheduleRecord";

    public final static int __ENTITY_ID = 6;

    @Override
    public Property<ParameterScheduleRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<ParameterScheduleRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ParameterScheduleRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ParameterScheduleRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<ParameterScheduleRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

}
