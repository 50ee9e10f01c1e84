/*
 * Describes the stored TimeOriginRecord entity to ObjectBox: its name, entity id, the five
 * persisted properties, the cursor factory that reads and writes rows, and the getter that reads
 * an object's id. The store uses the shared __INSTANCE singleton, and every method just returns
 * one of the static constants or an equal literal, so the numbers here must agree with the store's
 * model.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TimeOriginRecord_ implements EntityInfo<TimeOriginRecord> {
    public static final String __DB_NAME = "TimeOriginRecord";
    public static final int __ENTITY_ID = 9;
    public static final String __ENTITY_NAME = "TimeOriginRecord";
    public static final Class<TimeOriginRecord> __ENTITY_CLASS = TimeOriginRecord.class;
    public static final CursorFactory<TimeOriginRecord> __CURSOR_FACTORY = new TimeOriginRecordCursor.Factory();
    static final TimeOriginRecordIdGetter __ID_GETTER = new TimeOriginRecordIdGetter();
    public static final TimeOriginRecord_ __INSTANCE = new TimeOriginRecord_();
    /**
     * In each Property the first number is the position in __ALL_PROPERTIES and the second is the
     * property id in the schema. Here the ids run 4, 1, 2, 3, 5 rather than in declaration order,
     * and the true flag marks id as the primary key.
     */
    public static final Property<TimeOriginRecord> id = new Property<>(__INSTANCE, 0, 4, Long.TYPE, "id", true, "id");
    public static final Property<TimeOriginRecord> utcTimeReference = new Property<>(__INSTANCE, 1, 1, Long.TYPE, "utcTimeReference");
    public static final Property<TimeOriginRecord> diffWithDeviceClock = new Property<>(__INSTANCE, 2, 2, Long.TYPE, "diffWithDeviceClock");
    public static final Property<TimeOriginRecord> referenceSource = new Property<>(__INSTANCE, 3, 3, String.class, "referenceSource");
    public static final Property<TimeOriginRecord> rebootCounter = new Property<>(__INSTANCE, 4, 5, Long.TYPE, "rebootCounter");
    public static final Property<TimeOriginRecord>[] __ALL_PROPERTIES = new Property[]{id, utcTimeReference, diffWithDeviceClock, referenceSource, rebootCounter};
    public static final Property<TimeOriginRecord> __ID_PROPERTY = id;

    public TimeOriginRecord_() {
    }

    @Override
    public Property<TimeOriginRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<TimeOriginRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<TimeOriginRecord> getEntityClass() {
        return TimeOriginRecord.class;
    }

    @Override
    public String getDbName() {
        return "TimeOriginRecord";
    }

    @Override
    public IdGetter<TimeOriginRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        // This literal is not read from __ENTITY_ID, so it has to be kept equal to it by hand,
        // just as getDbName and getEntityName repeat their constants.
        return 9;
    }

    @Override
    public String getEntityName() {
        return "TimeOriginRecord";
    }

    public Property<TimeOriginRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * The store calls this to read an object's id, for example when it decides whether a put
     * inserts a new row or updates an existing one.
     */
    static final class TimeOriginRecordIdGetter implements IdGetter<TimeOriginRecord> {
        TimeOriginRecordIdGetter() {
        }

        @Override
        public long getId(TimeOriginRecord object) {
            return object.id;
        }
    }
}
