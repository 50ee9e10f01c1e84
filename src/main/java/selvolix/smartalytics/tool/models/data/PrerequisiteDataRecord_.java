/*
 * Describes the PrerequisiteDataRecord entity to the ObjectBox store: its class, its names, its
 * entity id, its id property, its four string properties, the id getter and the cursor factory.
 * Each Property constant is built against the shared __INSTANCE and gathered into
 * __ALL_PROPERTIES. The EntityInfo getters return these same static objects. Static fields
 * initialise in textual order, which the declarations below rely on.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PrerequisiteDataRecord_ implements EntityInfo<PrerequisiteDataRecord> {

    public static final Class<PrerequisiteDataRecord> __ENTITY_CLASS = PrerequisiteDataRecord.class;

    public static final CursorFactory<PrerequisiteDataRecord> __CURSOR_FACTORY = new PrerequisiteDataRecordCursor.Factory();

    /**
     * Reads the entity's id field directly, with no getter involved.
     */
    static final PrerequisiteDataRecordIdGetter __ID_GETTER = new PrerequisiteDataRecordIdGetter();

    static final class PrerequisiteDataRecordIdGetter implements IdGetter<PrerequisiteDataRecord> {
        @Override
        public long getId(PrerequisiteDataRecord object) {
            return object.id;
        }
    }

    /**
     * Must be created before the properties, because each Property constructor receives
     * __INSTANCE. Otherwise they would be built with a null owner.
     */
    public static final PrerequisiteDataRecord_ __INSTANCE = new PrerequisiteDataRecord_();

    /**
     * Property ids do not follow declaration order here: id is 3, smId 1, smToken 5, imei 4 and
     * cpuModel 2. The cursor uses these ids, while the first number is the position in
     * __ALL_PROPERTIES.
     */
    public final static Property<PrerequisiteDataRecord> id = new Property<PrerequisiteDataRecord>(__INSTANCE, 0, 3, long.class, "id", true, "id");

    public final static Property<PrerequisiteDataRecord> smId = new Property<PrerequisiteDataRecord>(__INSTANCE, 1, 1, String.class, "smId");

    public final static Property<PrerequisiteDataRecord> smToken = new Property<PrerequisiteDataRecord>(__INSTANCE, 2, 5, String.class, "smToken");

    public final static Property<PrerequisiteDataRecord> imei = new Property<PrerequisiteDataRecord>(__INSTANCE, 3, 4, String.class, "imei");

    public final static Property<PrerequisiteDataRecord> cpuModel = new Property<PrerequisiteDataRecord>(__INSTANCE, 4, 2, String.class, "cpuModel");

    /**
     * The order must match each property's first constructor number, 0 to 4. The array must also
     * follow the property declarations, or it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PrerequisiteDataRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            smId,
            smToken,
            imei,
            cpuModel
    };

    public final static Property<PrerequisiteDataRecord> __ID_PROPERTY = id;

    public final static String __DB_NAME = "PrerequisiteDataRecord";

    public final static String __ENTITY_NAME = "PrerequisiteDataRecord";

    /**
     * Entity id of this type in the store model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 7;

    @Override
    public Property<PrerequisiteDataRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<PrerequisiteDataRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PrerequisiteDataRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PrerequisiteDataRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<PrerequisiteDataRecord> getEntityClass() {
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
