/*
 * Describes FeatureDescriptorRecord to the ObjectBox store: seven properties with their ordinals,
 * property ids and types, the id property, the names, the entity id, the cursor factory and an id
 * getter. The store reads these through the EntityInfo methods, each of which returns a static
 * field built once at class load. FeatureDescriptorRecordCursor takes its property ids and id
 * getter from the same fields.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class FeatureDescriptorRecord_ implements EntityInfo<FeatureDescriptorRecord> {
    /**
     * Has to come first among the statics, since each Property constructor below receives it and a
     * later declaration would pass null.
     */
    public final static FeatureDescriptorRecord_ __INSTANCE = new FeatureDescriptorRecord_();
    /**
     * Ordinals 0 to 6 and property ids 1 to 7 both follow field order here, so each property id is
     * its ordinal plus one.
     */
    public static final Property<FeatureDescriptorRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<FeatureDescriptorRecord> featureId = new Property<>(__INSTANCE, 1, 2, long.class, "featureId");
    public static final Property<FeatureDescriptorRecord> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");
    /**
     * enabled and status are the two boolean properties; the cursor writes them as 1 or 0.
     */
    public static final Property<FeatureDescriptorRecord> enabled = new Property<>(__INSTANCE, 3, 4, boolean.class, "enabled");
    public static final Property<FeatureDescriptorRecord> status = new Property<>(__INSTANCE, 4, 5, boolean.class, "status");
    public static final Property<FeatureDescriptorRecord> value = new Property<>(__INSTANCE, 5, 6, String.class, "value");
    public static final Property<FeatureDescriptorRecord> timestamp = new Property<>(__INSTANCE, 6, 7, long.class, "timestamp");

    /**
     * Position in the array equals each property's ordinal.
     */
    public final static Property<FeatureDescriptorRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            featureId,
            name,
            enabled,
            status,
            value,
            timestamp
    };

    public final static Property<FeatureDescriptorRecord> __ID_PROPERTY = id;

    public static final String __DB_NAME = "FeatureDescriptorRecord";

    public static final int __ENTITY_ID = 17;

    public static final String __ENTITY_NAME = "FeatureDescriptorRecord";

    public static final Class<FeatureDescriptorRecord> __ENTITY_CLASS = FeatureDescriptorRecord.class;

    /**
     * Handed to the store by getCursorFactory to create FeatureDescriptorRecordCursor instances.
     */
    public static final CursorFactory<FeatureDescriptorRecord> __CURSOR_FACTORY = new FeatureDescriptorRecordCursor.Factory();
    static final FeatureDescriptorRecordIdGetter __ID_GETTER = new FeatureDescriptorRecordIdGetter();

    @Override
    public Property<FeatureDescriptorRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<FeatureDescriptorRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<FeatureDescriptorRecord> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<FeatureDescriptorRecord> getIdProperty() {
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
    public Class<FeatureDescriptorRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Reads the id field directly. The same instance serves the store through getIdGetter and the
     * cursor's getId.
     */
    static final class FeatureDescriptorRecordIdGetter implements IdGetter<FeatureDescriptorRecord> {
        @Override
        public long getId(FeatureDescriptorRecord object) {
            return object.id;
        }
    }
}
