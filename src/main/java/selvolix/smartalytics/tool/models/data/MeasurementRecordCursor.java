/*
 * Writes MeasurementRecord objects in a single native put that carries both strings,
 * uploadRecordId, the timestamp and modeId. It then stores the returned id on the entity, so a
 * later put of the same object updates its row. The nested factory creates one cursor per
 * transaction handle.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MeasurementRecordCursor extends Cursor<MeasurementRecord> {
	
	static final class Factory implements CursorFactory<MeasurementRecord> {
		@Override
		public Cursor<MeasurementRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new MeasurementRecordCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}

	private static final MeasurementRecord_.MeasurementRecordIdGetter ID_GETTER = MeasurementRecord_.__ID_GETTER;

	private static final int __ID_uploadRecordId = MeasurementRecord_.uploadRecordId.id;
	private static final int __ID_parameterId = MeasurementRecord_.parameterId.id;
	private static final int __ID_parameterValue = MeasurementRecord_.parameterValue.id;
	private static final int __ID_modeId = MeasurementRecord_.modeId.id;
	private static final int __ID_timestamp = MeasurementRecord_.timestamp.id;

	@SuppressWarnings("unchecked")
	public MeasurementRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, MeasurementRecord_.__INSTANCE, boxStore);
	}

	@Override
	public long getId(MeasurementRecord entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(MeasurementRecord entity) {
		String parameterId = entity.getParameterId();
		int __id1 = parameterId != null ? __ID_parameterId : 0;
		String parameterValue = entity.getParameterValue();
		// Each nullable field gets property id 0 when it is null, which marks its slot unused so
		// the store skips it.
		int __id2 = parameterValue != null ? __ID_parameterValue : 0;
		Long timestamp = entity.getTimestamp();
		int __id3 = timestamp != null ? __ID_timestamp : 0;
		Integer modeId = entity.getModeId();
		int __id4 = modeId != null ? __ID_modeId : 0;

		// flags 3 = first and complete put
		long __assignedId = collect313311(cursor, entity.id, 3, __id1, parameterId, __id2, parameterValue, 0, null, 0, null, __ID_uploadRecordId, entity.getUploadRecordId(), __id3, __id3 != 0 ? timestamp : 0, __id4, __id4 != 0 ? modeId : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		entity.id = __assignedId;

		return __assignedId;
	}
}
