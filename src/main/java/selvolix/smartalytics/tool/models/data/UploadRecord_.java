/*
 * Describes the UploadRecord entity to ObjectBox: its name and entity id, the ten stored
 * properties, the cursor factory, the id getter and the two relations, to KeyRecord and to
 * SamplingRunRecord. UploadRecord binds its ToMany fields to the relation constants built here.
 * The store reads all other metadata through the EntityInfo methods, which only return static
 * constants.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class UploadRecord_ implements EntityInfo<UploadRecord> {
    public static final String __DB_NAME = "UploadRecord";
    public static final int __ENTITY_ID = 10;
    public static final String __ENTITY_NAME = "UploadRecord";
    public static final Class<UploadRecord> __ENTITY_CLASS = UploadRecord.class;
    public static final CursorFactory<UploadRecord> __CURSOR_FACTORY = new UploadRecordCursor.Factory();
    static final UploadRecordIdGetter __ID_GETTER = new UploadRecordIdGetter();
    public static final UploadRecord_ __INSTANCE = new UploadRecord_();
    /**
     * The first number is the position in __ALL_PROPERTIES and the second is the schema property
     * id; the true flag makes id the primary key.
     */
    public static final Property<UploadRecord> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
    public static final Property<UploadRecord> smID = new Property<>(__INSTANCE, 1, 2, String.class, "smID");
    public static final Property<UploadRecord> brand = new Property<>(__INSTANCE, 2, 3, String.class, "brand");
    public static final Property<UploadRecord> model = new Property<>(__INSTANCE, 3, 4, String.class, "model");
    public static final Property<UploadRecord> imei1 = new Property<>(__INSTANCE, 4, 5, String.class, "imei1");
    public static final Property<UploadRecord> imei2 = new Property<>(__INSTANCE, 5, 6, String.class, "imei2");
    public static final Property<UploadRecord> cpuModel = new Property<>(__INSTANCE, 6, 7, String.class, "cpuModel");
    /**
     * creationTime is declared as Long.class rather than Long.TYPE, so it may be null, which the
     * cursor handles by skipping it.
     */
    public static final Property<UploadRecord> creationTime = new Property<>(__INSTANCE, 7, 8, Long.class, "creationTime");
    public static final Property<UploadRecord> timezone = new Property<>(__INSTANCE, 8, 9, String.class, "timezone");
    public static final Property<UploadRecord> agreementVersion = new Property<>(__INSTANCE, 9, 10, String.class, "agreementVersion");
    public static final Property<UploadRecord>[] __ALL_PROPERTIES = new Property[]{id, smID, brand, model, imei1, imei2, cpuModel, creationTime, timezone, agreementVersion};
    public static final Property<UploadRecord> __ID_PROPERTY = id;
    public static final RelationInfo<UploadRecord, KeyRecord> keys;
    public static final RelationInfo<UploadRecord, SamplingRunRecord> samplingRecords;

    public UploadRecord_() {
    }

    static {
        // This block runs after the fields above in textual order, so __INSTANCE is already set
        // when the relations are built. Reading KeyRecord_ and SamplingRunRecord_ here triggers
        // their own static setup.
        final KeyRecord_ keyRecord = KeyRecord_.__INSTANCE;
        ToManyGetter<UploadRecord, KeyRecord> keylBI = new ToManyGetter<UploadRecord, KeyRecord>() {
            public List<KeyRecord> getToMany(final UploadRecord sm) {
                return sm.keys;
            }
        };
        // A standalone to-many with relation id 1: links are stored as separate link entries,
        // independent of any field on KeyRecord.
        keys = new RelationInfo<>(__INSTANCE, keyRecord, keylBI, 1);

        final SamplingRunRecord_ samplingRec = SamplingRunRecord_.__INSTANCE;
        final Property<SamplingRunRecord> uploadRecordId2 = SamplingRunRecord_.uploadRecordId;
        ToManyGetter<UploadRecord, SamplingRunRecord> samples = new ToManyGetter<UploadRecord, SamplingRunRecord>() {
            public List<SamplingRunRecord> getToMany(UploadRecord sm) {
                return sm.samplingRecords;
            }
        };

        ToOneGetter<SamplingRunRecord, UploadRecord> rel = new ToOneGetter<SamplingRunRecord, UploadRecord>() {

            public ToOne<UploadRecord> getToOne(SamplingRunRecord entity) {
                return entity.uploadRecord;
            }
        };

        // A backlink relation. The list holds the SamplingRunRecords whose uploadRecordId points
        // at this record, and adding one to the list sets that record's uploadRecord ToOne, so the
        // link lives on the SamplingRunRecord side.
        samplingRecords = new RelationInfo<>(__INSTANCE, samplingRec, samples, uploadRecordId2, rel);
    }

    @Override
    public Property<UploadRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<UploadRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<UploadRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<UploadRecord> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<UploadRecord> getIdProperty() {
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

    static final class UploadRecordIdGetter implements IdGetter<UploadRecord> {
        UploadRecordIdGetter() {
        }

        @Override
        public long getId(UploadRecord object) {
            // Reads the id through the public getter; a new record reads 0 until the cursor's put
            // writes back the assigned id.
            return object.getId();
        }
    }
}
