/*
 * Static metadata for MeasurementRecord that the store and MeasurementRecordCursor use: the class,
 * names, cursor factory, id getter and six properties listed in __ALL_PROPERTIES by ordinal.
 * MeasurementRecordCursor takes each Property's id field as the label for the value it writes. The
 * third constructor argument therefore ties a field to its stored slot.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MeasurementRecord_ implements EntityInfo<MeasurementRecord> {

	public static final Class<MeasurementRecord> __ENTITY_CLASS = MeasurementRecord.class;
	public static final String __DB_NAME = "MeasurementRecord";
	public static final CursorFactory<MeasurementRecord> __CURSOR_FACTORY = new MeasurementRecordCursor.Factory();
	/**
	 * Must come before the Property fields, which receive it in their constructors. Static fields
	 * initialise in textual order, so moving it below them would pass them null.
	 */
	public static final MeasurementRecord_ __INSTANCE = new MeasurementRecord_();

	/**
	 * Ordinal 0 with property id 6 and the id flag set. The five data properties use equal ordinal
	 * and id, 1 to 5.
	 */
	public static final Property<MeasurementRecord> id = new Property<>(__INSTANCE, 0, 6, long.class, "id", true, "id");

	public static final Property<MeasurementRecord> uploadRecordId = new Property<>(__INSTANCE, 1, 1, long.class, "uploadRecordId");

	public static final Property<MeasurementRecord> parameterId = new Property<>(__INSTANCE, 2, 2, String.class, "parameterId");

	public static final Property<MeasurementRecord> parameterValue = new Property<>(__INSTANCE, 3, 3, String.class, "parameterValue");

	/**
	 * Boxed types here and on timestamp match the nullable Integer and Long fields, which the
	 * cursor leaves out when they are null.
	 */
	public static final Property<MeasurementRecord> modeId = new Property<>(__INSTANCE, 4, 4, Integer.class, "modeId");

	public static final Property<MeasurementRecord> timestamp = new Property<>(__INSTANCE, 5, 5, Long.class, "timestamp");

	@SuppressWarnings("unchecked")
	public static final Property<MeasurementRecord>[] __ALL_PROPERTIES = new Property[]{
			id, uploadRecordId, parameterId, parameterValue, modeId, timestamp
	};

	public static final Property<MeasurementRecord> __ID_PROPERTY = id;

	public final static int __ENTITY_ID = 5;

	public final static String __ENTITY_NAME = "MeasurementRecord";

	static final MeasurementRecordIdGetter __ID_GETTER = new MeasurementRecordIdGetter();

	@Override
	public Property<MeasurementRecord>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public CursorFactory<MeasurementRecord> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public Class<MeasurementRecord> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public IdGetter<MeasurementRecord> getIdGetter() {
		return __ID_GETTER;
	}

	public Property<MeasurementRecord> getIdProperty() {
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

	static final class MeasurementRecordIdGetter implements IdGetter<MeasurementRecord> {
		@Override
		public long getId(MeasurementRecord object) {
			return object.id;
		}
	}
}
