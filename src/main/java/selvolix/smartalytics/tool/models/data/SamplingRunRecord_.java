package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Entity metadata for SamplingRunRecord, including its link to UploadRecord. The properties are
 * declared before the relation, because UploadRecord_'s static block reads uploadRecordId.
 */
public final class SamplingRunRecord_ implements EntityInfo<SamplingRunRecord> {
    public static final String __DB_NAME = "SamplingRunRecord";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "SamplingRunRecord";
    public static final Class<SamplingRunRecord> __ENTITY_CLASS = SamplingRunRecord.class;
    public static final CursorFactory<SamplingRunRecord> __CURSOR_FACTORY = new SamplingRunRecordCursor.Factory();
    static final SamplingRunRecordIdGetter __ID_GETTER = new SamplingRunRecordIdGetter();
    public static final SamplingRunRecord_ __INSTANCE = new SamplingRunRecord_();

    public static final Property<SamplingRunRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<SamplingRunRecord> timestamp = new Property<>(__INSTANCE, 1, 2, long.class, "timestamp");
    public static final Property<SamplingRunRecord> modeId = new Property<>(__INSTANCE, 2, 3, int.class, "modeId");
    public static final Property<SamplingRunRecord> content = new Property<>(__INSTANCE, 3, 4, String.class, "content");
    public static final Property<SamplingRunRecord> keyId = new Property<>(__INSTANCE, 4, 6, long.class, "keyId");
    public static final Property<SamplingRunRecord> size = new Property<>(__INSTANCE, 5, 7, long.class, "size");
    public static final Property<SamplingRunRecord> rebootCounter = new Property<>(__INSTANCE, 6, 8, long.class, "rebootCounter");
    public static final Property<SamplingRunRecord> uploaded = new Property<>(__INSTANCE, 7, 9, boolean.class, "uploaded");
    /**
     * No field of its own: the target id of the uploadRecord ToOne.
     */
    public static final Property<SamplingRunRecord> uploadRecordId = new Property<>(__INSTANCE, 8, 5, long.class, "uploadRecordId", true);

    @SuppressWarnings("unchecked")
    public static final Property<SamplingRunRecord>[] __ALL_PROPERTIES = new Property[]{id, timestamp, modeId, content, keyId,
            size, rebootCounter, uploaded, uploadRecordId};
    public static final Property<SamplingRunRecord> __ID_PROPERTY = id;

    public static final RelationInfo<SamplingRunRecord, UploadRecord> uploadRecord = new RelationInfo<>(__INSTANCE, UploadRecord_.__INSTANCE,
            uploadRecordId, new ToOneGetter<SamplingRunRecord, UploadRecord>() {
        @Override
        public ToOne<UploadRecord> getToOne(SamplingRunRecord entity) {
            return entity.uploadRecord;
        }
    });

    @Override
    public Property<SamplingRunRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<SamplingRunRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<SamplingRunRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<SamplingRunRecord> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<SamplingRunRecord> getIdProperty() {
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

    static final class SamplingRunRecordIdGetter implements IdGetter<SamplingRunRecord> {
        @Override
        public long getId(SamplingRunRecord object) {
            return object.id;
        }
    }
}
