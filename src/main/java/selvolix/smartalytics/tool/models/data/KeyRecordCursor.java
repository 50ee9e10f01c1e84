/*
 * Writes KeyRecord objects to the store. The nested factory builds one cursor per transaction
 * handle. put packs the key and secretId into one native call, then copies the id the store
 * assigns back onto the entity, so later puts of that object update the same row.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class KeyRecordCursor extends Cursor<KeyRecord> {
	
	static final class Factory implements CursorFactory<KeyRecord> {
		@Override
		public Cursor<KeyRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new KeyRecordCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}

	private static final KeyRecord_.KeyRecordIdGetter ID_GETTER = KeyRecord_.__ID_GETTER;

	private static final int __ID_key = KeyRecord_.key.id;
	private static final int __ID_secretId = KeyRecord_.secretId.id;

	@SuppressWarnings("unchecked")
	public KeyRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, KeyRecord_.__INSTANCE, boxStore);
	}

	@Override
	public long getId(KeyRecord entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(KeyRecord entity) {
		String key = entity.getKey();
		// Property id 0 marks a slot as unused, so a null key is left out of the write rather than
		// stored.
		int __id1 = key != null ? __ID_key : 0;

		// flags 3 = first and complete put
		long __assignedId = collect313311(cursor, entity.id, 3, __id1, key, 0, null, 0, null, 0, null, __ID_secretId, entity.secretId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		entity.id = __assignedId;

		return __assignedId;
	}
}
