/*
 * Describes the NetTrafficCounterRecord entity to the ObjectBox store: its class, its names, its
 * entity id, its six long properties, how to read an entity's id and how to create a cursor for
 * it. Each Property constant is built against the shared __INSTANCE and collected into
 * __ALL_PROPERTIES. The EntityInfo getters hand these same static objects back, so the store and
 * query code always see one fixed description. Static fields initialise in textual order, and the
 * declarations below depend on that order.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class NetTrafficCounterRecord_ implements EntityInfo<NetTrafficCounterRecord> {

    public static final Class<NetTrafficCounterRecord> __ENTITY_CLASS = NetTrafficCounterRecord.class;

    public static final CursorFactory<NetTrafficCounterRecord> __CURSOR_FACTORY = new NetTrafficCounterRecordCursor.Factory();

    /**
     * Returned by getIdGetter. It reads the entity's id field directly rather than through a
     * getter.
     */
    static final NetTrafficCounterRecordIdGetter __ID_GETTER = new NetTrafficCounterRecordIdGetter();

    static final class NetTrafficCounterRecordIdGetter implements IdGetter<NetTrafficCounterRecord> {
        @Override
        public long getId(NetTrafficCounterRecord object) {
            return object.id;
        }
    }

    /**
     * Must be created before any Property, because each Property constructor receives __INSTANCE.
     * If it were moved below them, the properties would be built with a null owner.
     */
    public static final NetTrafficCounterRecord_ __INSTANCE = new NetTrafficCounterRecord_();

    /**
     * The two numbers are the position in __ALL_PROPERTIES and then the property id in the store
     * model. The true flag marks this as the id property, stored under the name "id".
     */
    public final static Property<NetTrafficCounterRecord> id = new Property<NetTrafficCounterRecord>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Position and model id differ here: timestamp sits at index 1 of __ALL_PROPERTIES but has
     * property id 6. Code that writes values must therefore use the Property's id, not its
     * position.
     */
    public final static Property<NetTrafficCounterRecord> timestamp = new Property<NetTrafficCounterRecord>(__INSTANCE, 1, 6, long.class,
            "timestamp");

    public final static Property<NetTrafficCounterRecord> mobileUpBytes = new Property<NetTrafficCounterRecord>(__INSTANCE, 2, 2, long.class,
            "mobileUpBytes");

    public final static Property<NetTrafficCounterRecord> mobileDownBytes = new Property<NetTrafficCounterRecord>(__INSTANCE, 3, 3, long.class,
            "mobileDownBytes");

    public final static Property<NetTrafficCounterRecord> totalUpBytes = new Property<NetTrafficCounterRecord>(__INSTANCE, 4, 7, long.class,
            "totalUpBytes");

    public final static Property<NetTrafficCounterRecord> totalDownBytes = new Property<NetTrafficCounterRecord>(__INSTANCE, 5, 8, long.class,
            "totalDownBytes");

    /**
     * The order must match each property's first constructor number, from id at 0 to
     * totalDownBytes at 5. The array must be declared after the properties, or it would hold
     * nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<NetTrafficCounterRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            mobileUpBytes,
            mobileDownBytes,
            totalUpBytes,
            totalDownBytes
    };

    public final static Property<NetTrafficCounterRecord> __ID_PROPERTY = id;

    public final static String __DB_NAME = "NetTrafficCounterRecord";

    public final static String __ENTITY_NAME = "NetTrafficCounterRecord";

    /**
     * Entity id of this type in the store model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 13;

    @Override
    public Property<NetTrafficCounterRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<NetTrafficCounterRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<NetTrafficCounterRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<NetTrafficCounterRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<NetTrafficCounterRecord> getEntityClass() {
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
