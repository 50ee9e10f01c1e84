package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Entity metadata for StateRecord. The property ids do not follow the ordinals (id is 2,
 * activeModes 1); they must match the stored model.
 */
public final class StateRecord_ implements EntityInfo<StateRecord> {
    public static final String __DB_NAME = "StateRecord";
    public static final int __ENTITY_ID = 8;
    public static final String __ENTITY_NAME = "StateRecord";
    public static final Class<StateRecord> __ENTITY_CLASS = StateRecord.class;
    public static final CursorFactory<StateRecord> __CURSOR_FACTORY = new StateRecordCursor.Factory();
    static final StateRecordIdGetter __ID_GETTER = new StateRecordIdGetter();
    public static final StateRecord_ __INSTANCE = new StateRecord_();

    public static final Property<StateRecord> id = new Property<>(__INSTANCE, 0, 2, long.class, "id", true, "id");
    public static final Property<StateRecord> activeModes = new Property<>(__INSTANCE, 1, 1, int.class, "activeModes");
    public static final Property<StateRecord> lastUpload = new Property<>(__INSTANCE, 2, 3, long.class, "lastUpload");
    public static final Property<StateRecord> lastLogUpload = new Property<>(__INSTANCE, 3, 5, long.class, "lastLogUpload");
    public static final Property<StateRecord> lastAppsUpload = new Property<>(__INSTANCE, 4, 6, long.class, "lastAppsUpload");
    public static final Property<StateRecord> lastUploadedUsageStatsEnd = new Property<>(__INSTANCE, 5, 9, long.class, "lastUploadedUsageStatsEnd");
    public static final Property<StateRecord> lastConfigUpdate = new Property<>(__INSTANCE, 6, 4, long.class, "lastConfigUpdate");
    public static final Property<StateRecord> lastTimeUpdate = new Property<>(__INSTANCE, 7, 8, long.class, "lastTimeUpdate");
    public static final Property<StateRecord> rebootCounter = new Property<>(__INSTANCE, 8, 7, long.class, "rebootCounter");

    @SuppressWarnings("unchecked")
    public static final Property<StateRecord>[] __ALL_PROPERTIES = new Property[]{id, activeModes, lastUpload, lastLogUpload,
            lastAppsUpload, lastUploadedUsageStatsEnd, lastConfigUpdate, lastTimeUpdate, rebootCounter};
    public static final Property<StateRecord> __ID_PROPERTY = id;

    @Override
    public Property<StateRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<StateRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<StateRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<StateRecord> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<StateRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class StateRecordIdGetter implements IdGetter<StateRecord> {
        @Override
        public long getId(StateRecord object) {
            return object.id;
        }
    }
}
