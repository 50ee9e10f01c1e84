/*
 * Gives the ObjectBox store the metadata for ConfigurationRecord: six properties with ordinals,
 * property ids and Java types, the id property, the names, the entity id, the cursor factory and
 * an id getter. The EntityInfo methods hand back these static fields. ConfigurationRecordCursor
 * reads the property ids and the id getter from here, so both sides agree on how each value is
 * tagged.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ConfigurationRecord_ implements EntityInfo<ConfigurationRecord> {
    /**
     * Created before the properties because they receive it in their constructors, and static
     * fields initialize top to bottom.
     */
    public final static ConfigurationRecord_ __INSTANCE = new ConfigurationRecord_();
    /**
     * The id property has ordinal 0 yet property id 6, while the other five carry ids 1 to 5
     * matching their ordinals.
     */
    public static final Property<ConfigurationRecord> id = new Property<>(__INSTANCE, 0, 6, long.class, "id", true, "id");
    /**
     * The wrapper types Long and Integer mark these properties as nullable, which is why the
     * cursor checks each one for null before writing.
     */
    public static final Property<ConfigurationRecord> configId = new Property<>(__INSTANCE, 1, 1, Long.class, "configId");
    public static final Property<ConfigurationRecord> period = new Property<>(__INSTANCE, 2, 2, Integer.class, "period");
    public static final Property<ConfigurationRecord> paramId = new Property<>(__INSTANCE, 3, 3, Integer.class, "paramId");
    public static final Property<ConfigurationRecord> modeId = new Property<>(__INSTANCE, 4, 4, Integer.class, "modeId");
    public static final Property<ConfigurationRecord> priorityId = new Property<>(__INSTANCE, 5, 5, Integer.class, "priorityId");

    /**
     * Order follows the ordinals 0 to 5.
     */
    public final static Property<ConfigurationRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            configId,
            period,
            paramId,
            modeId,
            priorityId
    };

    public final static Property<ConfigurationRecord> __ID_PROPERTY = id;

    public static final String __DB_NAME = "ConfigurationRecord";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "ConfigurationRecord";

    public static final Class<ConfigurationRecord> __ENTITY_CLASS = ConfigurationRecord.class;

    public static final CursorFactory<ConfigurationRecord> __CURSOR_FACTORY = new ConfigurationRecordCursor.Factory();
    /**
     * Shared with ConfigurationRecordCursor, so the store and the cursor read ids the same way.
     */
    static final ConfigurationRecordIdGetter __ID_GETTER = new ConfigurationRecordIdGetter();

    @Override
    public Property<ConfigurationRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<ConfigurationRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ConfigurationRecord> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<ConfigurationRecord> getIdProperty() {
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
    public Class<ConfigurationRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Returns the primitive id field, which the cursor sets after each put.
     */
    static final class ConfigurationRecordIdGetter implements IdGetter<ConfigurationRecord> {
        @Override
        public long getId(ConfigurationRecord object) {
            return object.id;
        }
    }
}
