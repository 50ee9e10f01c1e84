/*
 * Static description of the KeyRecord entity that the store and KeyRecordCursor read: its class,
 * names, cursor factory, id getter and three properties, listed in __ALL_PROPERTIES in ordinal
 * order. The cursor takes each property's id field as the label for the value it writes. Changing
 * a property's third constructor argument therefore changes where put stores that field.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class KeyRecord_ implements EntityInfo<KeyRecord> {

	public static final Class<KeyRecord> __ENTITY_CLASS = KeyRecord.class;
	public static final String __DB_NAME = "KeyRecord";
	public static final CursorFactory<KeyRecord> __CURSOR_FACTORY = new KeyRecordCursor.Factory();
	/**
	 * Must be initialised before the Property fields below, which pass it in. Java runs static
	 * initialisers top to bottom, so placing it lower would hand them null.
	 */
	public static final KeyRecord_ __INSTANCE = new KeyRecord_();

	public static final Property<KeyRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<KeyRecord> key = new Property<>(__INSTANCE, 1, 2, String.class, "key");

	/**
	 * Ordinal 2 but property id 5. KeyRecordCursor reads secretId.id, so it writes this field
	 * under id 5.
	 */
	public static final Property<KeyRecord> secretId = new Property<>(__INSTANCE, 2, 5, long.class, "secretId");

	@SuppressWarnings("unchecked")
	public static final Property<KeyRecord>[] __ALL_PROPERTIES = new Property[]{id, key, secretId};

	public static final Property<KeyRecord> __ID_PROPERTY = id;

	public final static int __ENTITY_ID = 11;

	public final static String __ENTITY_NAME = "KeyRecord";

	static final KeyRecordIdGetter __ID_GETTER = new KeyRecordIdGetter();

	@Override
	public Property<KeyRecord>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public CursorFactory<KeyRecord> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public Class<KeyRecord> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public IdGetter<KeyRecord> getIdGetter() {
		return __ID_GETTER;
	}

	public Property<KeyRecord> getIdProperty() {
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

	static final class KeyRecordIdGetter implements IdGetter<KeyRecord> {
		@Override
		public long getId(KeyRecord object) {
			return object.id;
		}
	}
}
