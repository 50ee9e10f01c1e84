/*
 * Supplies the ObjectBox store with ChartEntry's metadata: four properties, the id property, the
 * names, the entity id, the factory for ChartEntryCursor and an id getter. Every EntityInfo method
 * returns one of the static fields, so these instances are created once, when the class
 * initializes.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ChartEntry_ implements EntityInfo<ChartEntry> {
    /**
     * Must stay above the properties, which pass it to their constructors during static
     * initialization.
     */
    public final static ChartEntry_ __INSTANCE = new ChartEntry_();
    /**
     * This property has ordinal 0 but property id 4. Ordinals follow the field order here while
     * property ids do not, and the cursor tags values by property id, so the two must not be
     * swapped.
     */
    public static final Property<ChartEntry> id = new Property<>(__INSTANCE, 0, 4, long.class, "id", true, "id");
    public static final Property<ChartEntry> parameterId = new Property<>(__INSTANCE, 1, 1, String.class, "parameterId");
    public static final Property<ChartEntry> parameterValue = new Property<>(__INSTANCE, 2, 2, String.class, "parameterValue");
    public static final Property<ChartEntry> timestamp = new Property<>(__INSTANCE, 3, 3, long.class, "timestamp");

    /**
     * Positions 0 to 3 equal the ordinals given to each property.
     */
    public final static Property<ChartEntry>[] __ALL_PROPERTIES = new Property[]{
            id,
            parameterId,
            parameterValue,
            timestamp
    };

    public final static Property<ChartEntry> __ID_PROPERTY = id;

    public static final String __DB_NAME = "ChartEntry";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "ChartEntry";

    public static final Class<ChartEntry> __ENTITY_CLASS = ChartEntry.class;

    /**
     * The store asks for this factory through getCursorFactory whenever it needs a cursor for
     * ChartEntry.
     */
    public static final CursorFactory<ChartEntry> __CURSOR_FACTORY = new ChartEntryCursor.Factory();
    static final ChartEntryIdGetter __ID_GETTER = new ChartEntryIdGetter();

    @Override
    public Property<ChartEntry>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<ChartEntry> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ChartEntry> getIdGetter() {
        return __ID_GETTER;
    }

    public Property<ChartEntry> getIdProperty() {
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
    public Class<ChartEntry> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Used by the store through getIdGetter and by ChartEntryCursor.getId; reads the id field
     * directly.
     */
    static final class ChartEntryIdGetter implements IdGetter<ChartEntry> {
        @Override
        public long getId(ChartEntry object) {
            return object.id;
        }
    }
}
