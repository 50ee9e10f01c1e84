/*
 * Static metadata the store uses for LogEntryRecord: the entity class, names, cursor factory, id
 * getter and seven properties. Each Property records an ordinal, its position in __ALL_PROPERTIES,
 * and a property id. LogEntryRecordCursor reads that property id through the id field to label
 * each value it writes.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class LogEntryRecord_ implements EntityInfo<LogEntryRecord> {

	public static final Class<LogEntryRecord> __ENTITY_CLASS = LogEntryRecord.class;
	public static final String __DB_NAME = "LogEntryRecord";
	public static final CursorFactory<LogEntryRecord> __CURSOR_FACTORY = new LogEntryRecordCursor.Factory();
	/**
	 * Declared before the Property fields because they pass __INSTANCE to their constructors. Java
	 * initialises statics in textual order, so placed later they would receive null.
	 */
	public static final LogEntryRecord_ __INSTANCE = new LogEntryRecord_();

	/**
	 * The id property has ordinal 0 but property id 7, while tag through timestamp use matching
	 * ordinal and id, 1 to 6. The trailing true flag marks it as the id property.
	 */
	public static final Property<LogEntryRecord> id = new Property<>(__INSTANCE, 0, 7, long.class, "id", true, "id");

	public static final Property<LogEntryRecord> tag = new Property<>(__INSTANCE, 1, 1, String.class, "tag");

	public static final Property<LogEntryRecord> threadName = new Property<>(__INSTANCE, 2, 2, String.class, "threadName");

	public static final Property<LogEntryRecord> codeContext = new Property<>(__INSTANCE, 3, 3, String.class, "codeContext");

	public static final Property<LogEntryRecord> message = new Property<>(__INSTANCE, 4, 4, String.class, "message");

	public static final Property<LogEntryRecord> level = new Property<>(__INSTANCE, 5, 5, byte.class, "level");

	public static final Property<LogEntryRecord> timestamp = new Property<>(__INSTANCE, 6, 6, long.class, "timestamp");

	@SuppressWarnings("unchecked")
	public static final Property<LogEntryRecord>[] __ALL_PROPERTIES = new Property[]{
			id, tag, threadName, codeContext, message, level, timestamp
	};

	public static final Property<LogEntryRecord> __ID_PROPERTY = id;

	public final static int __ENTITY_ID = 4;

	public final static String __ENTITY_NAME = "LogEntryRecord";

	static final LogEntryRecordIdGetter __ID_GETTER = new LogEntryRecordIdGetter();

	@Override
	public Property<LogEntryRecord>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public CursorFactory<LogEntryRecord> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public Class<LogEntryRecord> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public IdGetter<LogEntryRecord> getIdGetter() {
		return __ID_GETTER;
	}

	public Property<LogEntryRecord> getIdProperty() {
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

	/**
	 * Reads the protected id field directly, which works because this class is in the same package
	 * as LogEntryRecord.
	 */
	static final class LogEntryRecordIdGetter implements IdGetter<LogEntryRecord> {
		@Override
		public long getId(LogEntryRecord object) {
			return object.id;
		}
	}
}
