/*
 * Describes AppsSnapshotRecord to ObjectBox: its names and entity id, four stored properties, the
 * id getter, the cursor factory and two relations. key ties the keyId column to KeyRecord through
 * the entity's ToOne, while containedApps links to AppRecord through a ToMany identified by a
 * relation id instead of a column. AppsSnapshotRecordCursor reads its property ids from here.
 */
package selvolix.smartalytics.tool.models.data.app;

import selvolix.smartalytics.tool.models.data.KeyRecord;
import selvolix.smartalytics.tool.models.data.KeyRecord_;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/** Property and relation metadata for {@link AppsSnapshotRecord}. */
public final class AppsSnapshotRecord_ implements EntityInfo<AppsSnapshotRecord> {

    public final static String __DB_NAME = "AppsSnapshotRecord";

    /**
     * Must stay equal to the value getEntityId returns.
     */
    public final static int __ENTITY_ID = 15;

    public final static String __ENTITY_NAME = "AppsSnapshotRecord";

    public final static Class<AppsSnapshotRecord> __ENTITY_CLASS = AppsSnapshotRecord.class;

    public final static CursorFactory<AppsSnapshotRecord> __CURSOR_FACTORY = new AppsSnapshotRecordCursor.Factory();
    static final AppsSnapshotRecordIdGetter __ID_GETTER = new AppsSnapshotRecordIdGetter();

    /**
     * Created before the properties and relations, which all take it as their source; a later
     * declaration would leave them holding null.
     */
    public final static AppsSnapshotRecord_ __INSTANCE = new AppsSnapshotRecord_();

    public final static Property<AppsSnapshotRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<AppsSnapshotRecord> timestamp = new Property<>(__INSTANCE, 1, 2, long.class, "timestamp");

    public final static Property<AppsSnapshotRecord> content = new Property<>(__INSTANCE, 2, 3, String.class, "content");

    /**
     * The stored column behind the key relation; the cursor writes the KeyRecord's id into it.
     */
    public final static Property<AppsSnapshotRecord> keyId = new Property<>(__INSTANCE, 3, 4, long.class, "keyId", true);

    /**
     * Only columns are listed; neither relation appears, since key is stored through keyId and
     * containedApps is held outside this entity's row.
     */
    @SuppressWarnings("unchecked")
    public final static Property<AppsSnapshotRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            content,
            keyId
    };

    @SuppressWarnings("unchecked")
    public final static Property<AppsSnapshotRecord> __ID_PROPERTY = id;

    /**
     * The getter returns the entity's own ToOne field, so the store works on the same object that
     * setKey and getKey use.
     */
    public final static RelationInfo<AppsSnapshotRecord, KeyRecord> key = new RelationInfo<>(__INSTANCE, KeyRecord_.__INSTANCE,
            keyId, new ToOneGetter<AppsSnapshotRecord, KeyRecord>() {
        @Override
        public ToOne<KeyRecord> getToOne(AppsSnapshotRecord entity) {
            return entity.key;
        }
    });

    /**
     * The getter hands back the entity's live containedApps list; the trailing 2 is the relation
     * id that identifies this link in the store, as no column holds it.
     */
    public final static RelationInfo<AppsSnapshotRecord, AppRecord> containedApps
            = new RelationInfo<>(__INSTANCE, AppRecord_.__INSTANCE, (ToManyGetter) new ToManyGetter<AppsSnapshotRecord, AppRecord>() {
        @Override
        public List<AppRecord> getToMany(AppsSnapshotRecord entity) {
            return entity.containedApps;
        }
    }, 2);

    @Override
    public io.objectbox.Property<AppsSnapshotRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public io.objectbox.Property<AppsSnapshotRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AppsSnapshotRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AppsSnapshotRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class AppsSnapshotRecordIdGetter implements IdGetter<AppsSnapshotRecord> {
        @Override
        public long getId(AppsSnapshotRecord object) {
            return object.getId();
        }
    }

    @Override
    public String getDbName() {
        return "AppsSnapshotRecord";
    }

    @Override
    public Class<AppsSnapshotRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 15;
    }

    @Override
    public String getEntityName() {
        return "AppsSnapshotRecord";
    }
}
