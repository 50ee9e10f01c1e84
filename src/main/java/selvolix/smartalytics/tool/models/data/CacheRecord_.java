/*
 * Describes the CacheRecord type to the ObjectBox store: its five properties with their ordinals
 * and ids, the id property, the type's names and entity id, the cursor factory used to write
 * records, and the getter that reads an object's id. The store reaches these through the
 * EntityInfo methods, which return the static fields. CacheRecordCursor reads the property ids and
 * the id getter directly.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CacheRecord_ implements EntityInfo<CacheRecord> {
    /**
     * Declared before the properties because static fields initialize in text order. Each Property
     * takes this instance, which would still be null if it were declared later.
     */
    public final static CacheRecord_ __INSTANCE = new CacheRecord_();
    /**
     * The arguments are the owning type, the ordinal, the property id, the Java type and the name.
     * The trailing true and name mark this as the id property and give its stored name.
     */
    public static final Property<CacheRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<CacheRecord> key = new Property<>(__INSTANCE, 1, 2, String.class, "key");
    public static final Property<CacheRecord> value = new Property<>(__INSTANCE, 2, 3, String.class, "value");
    public static final Property<CacheRecord> expired = new Property<>(__INSTANCE, 3, 4, boolean.class, "expired");
    public static final Property<CacheRecord> timestamp = new Property<>(__INSTANCE, 4, 5, long.class, "timestamp");

    /**
     * Array position matches each property's ordinal, from 0 for id through 4 for timestamp.
     */
    public final static Property<CacheRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            key,
            value,
            expired,
            timestamp
    };

    public final static Property<CacheRecord> __ID_PROPERTY = id;

    public static final String __DB_NAME = "CacheRecord";

    public static final int __ENTITY_ID = 18;

    public static final String __ENTITY_NAME = "CacheRecord";

    public static final Class<CacheRecord> __ENTITY_CLASS = CacheRecord.class;

    /**
     * Returned by getCursorFactory; the store uses it to obtain a CacheRecordCursor for a
     * transaction.
     */
    public static final CursorFactory<CacheRecord> __CURSOR_FACTORY = new CacheRecordCursor.Factory();
    /**
     * Shared with CacheRecordCursor, whose getId delegates to it.
     */
    static final CacheRecordIdGetter __ID_GETTER = new CacheRecordIdGetter();

    @Override
    public Property<CacheRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<CacheRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<CacheRecord> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<CacheRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<CacheRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Reads the id field without a getter, so it relies on CacheRecord's id being visible within
     * this package.
     */
    static final class CacheRecordIdGetter implements IdGetter<CacheRecord> {
        @Override
        public long getId(CacheRecord object) {
            return object.id;
        }
    }
}
