/*
 * Describes AppRecord to ObjectBox: its names, entity id, five properties with their ids, which
 * property is the key, how to read an entity's id and which factory builds its cursor.
 * AppRecordCursor reads its property ids from the static fields here.
 */
package selvolix.smartalytics.tool.models.data.app;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class AppRecord_ implements EntityInfo<AppRecord> {

    public final static String __DB_NAME = "AppRecord";

    /**
     * Must stay equal to the value getEntityId returns.
     */
    public final static int __ENTITY_ID = 14;

    public final static String __ENTITY_NAME = "AppRecord";

    public final static Class<AppRecord> __ENTITY_CLASS = AppRecord.class;

    public final static CursorFactory<AppRecord> __CURSOR_FACTORY = new AppRecordCursor.Factory();
    static final AppRecordIdGetter __ID_GETTER = new AppRecordIdGetter();

    /**
     * Must be created before the Property fields below, which take it as their owner; static
     * initializers run in declaration order, so a later position would leave them holding null.
     */
    public final static AppRecord_ __INSTANCE = new AppRecord_();

    /**
     * Each property gets an ordinal and an id, then its Java type and name; the true flag and
     * repeated name mark id as the primary key.
     */
    public final static Property<AppRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<AppRecord> appId = new Property<>(__INSTANCE, 1, 2, String.class, "appId");

    public final static Property<AppRecord> lastHash = new Property<>(__INSTANCE, 2, 3, int.class, "lastHash");

    public final static Property<AppRecord> lastUpdateTime = new Property<>(__INSTANCE, 3, 4, long.class, "lastUpdateTime");

    public final static Property<AppRecord> appRemoved = new Property<>(__INSTANCE, 4, 5, boolean.class, "appRemoved");

    /**
     * Listed in ordinal order, which is the order getAllProperties hands to the store.
     */
    @SuppressWarnings("unchecked")
    public final static Property<AppRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            appId,
            lastHash,
            lastUpdateTime,
            appRemoved
    };

    @SuppressWarnings("unchecked")
    public final static Property<AppRecord> __ID_PROPERTY = id;

    @Override
    public io.objectbox.Property<AppRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public io.objectbox.Property<AppRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AppRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AppRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id through the entity's getter, where zero means the entity has not been stored
     * yet.
     */
    static final class AppRecordIdGetter implements IdGetter<AppRecord> {
        @Override
        public long getId(AppRecord object) {
            return object.getId();
        }
    }

    @Override
    public String getDbName() {
        return "AppRecord";
    }

    @Override
    public Class<AppRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 14;
    }

    @Override
    public String getEntityName() {
        return "AppRecord";
    }
}
