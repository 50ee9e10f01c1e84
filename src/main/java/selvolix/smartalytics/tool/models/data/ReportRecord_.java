/*
 * Describes the ReportRecord entity to the ObjectBox store: its class, its names, its entity id,
 * its five properties, the id getter and the cursor factory. Each Property constant is built
 * against the shared __INSTANCE and collected into __ALL_PROPERTIES. The EntityInfo getters return
 * these same static objects. Static fields initialise in textual order, which the declarations
 * below depend on.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ReportRecord_ implements EntityInfo<ReportRecord> {

    public static final Class<ReportRecord> __ENTITY_CLASS = ReportRecord.class;

    public static final CursorFactory<ReportRecord> __CURSOR_FACTORY = new ReportRecordCursor.Factory();

    /**
     * Reads the id field directly. The cursor's put uses getId and setId, which access the same
     * field.
     */
    static final ReportRecordIdGetter __ID_GETTER = new ReportRecordIdGetter();

    static final class ReportRecordIdGetter implements IdGetter<ReportRecord> {
        @Override
        public long getId(ReportRecord object) {
            return object.id;
        }
    }

    /**
     * Must be created before the properties, because each Property constructor receives
     * __INSTANCE. If it were declared later, they would get a null owner.
     */
    public static final ReportRecord_ __INSTANCE = new ReportRecord_();

    public final static Property<ReportRecord> id = new Property<ReportRecord>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<ReportRecord> requestId = new Property<ReportRecord>(__INSTANCE, 1, 2, String.class, "requestId");

    /**
     * dataUploadedAt is at position 2 but has property id 5. The cursor reads the id through .id,
     * so the two numbers must not be swapped.
     */
    public final static Property<ReportRecord> dataUploadedAt = new Property<ReportRecord>(__INSTANCE, 2, 5, long.class, "dataUploadedAt");

    public final static Property<ReportRecord> lastDownloadedAt = new Property<ReportRecord>(__INSTANCE, 3, 3, long.class, "lastDownloadedAt");

    public final static Property<ReportRecord> filePath = new Property<ReportRecord>(__INSTANCE, 4, 4, String.class, "filePath");

    /**
     * The order must match each property's first constructor number, 0 to 4. The array must come
     * after the property declarations, or it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ReportRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            requestId,
            dataUploadedAt,
            lastDownloadedAt,
            filePath
    };

    public final static Property<ReportRecord> __ID_PROPERTY = id;

    public final static String __DB_NAME = "ReportRecord";

    public final static String __ENTITY_NAME = "ReportRecord";

    /**
     * Entity id of this type in the store model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 16;

    @Override
    public Property<ReportRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<ReportRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ReportRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ReportRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<ReportRecord> getEntityClass() {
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
