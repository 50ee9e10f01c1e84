/*
 * Persists LogEntryRecord objects with two native calls per put. The first sends the four string
 * fields. The second sends timestamp and level, passes the entity's current id and returns the id
 * the store assigns, which put writes back onto the entity. The nested factory creates one cursor
 * per transaction handle.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class LogEntryRecordCursor
		extends Cursor<LogEntryRecord> {
	
	static final class Factory implements CursorFactory<LogEntryRecord> {
		@Override
		public Cursor<LogEntryRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new LogEntryRecordCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}

	private static final LogEntryRecord_.LogEntryRecordIdGetter ID_GETTER = LogEntryRecord_.__ID_GETTER;

	private static final int __ID_tag = LogEntryRecord_.tag.id;
	private static final int __ID_threadName = LogEntryRecord_.threadName.id;
	private static final int __ID_codeContext = LogEntryRecord_.codeContext.id;
	private static final int __ID_message = LogEntryRecord_.message.id;
	private static final int __ID_level = LogEntryRecord_.level.id;
	private static final int __ID_timestamp = LogEntryRecord_.timestamp.id;

	@SuppressWarnings("unchecked")
	public LogEntryRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, LogEntryRecord_.__INSTANCE, boxStore);
	}

	@Override
	public long getId(LogEntryRecord entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(LogEntryRecord entity) {
		String tag = entity.getTag();
		// A null string gets property id 0, which marks its slot unused, so that field is skipped
		// instead of written.
		int __id1 = tag != null ? __ID_tag : 0;
		String threadName = entity.getThreadName();
		int __id2 = threadName != null ? __ID_threadName : 0;
		String codeContext = entity.getCodeContext();
		int __id3 = codeContext != null ? __ID_codeContext : 0;
		String message = entity.getMessage();
		int __id4 = message != null ? __ID_message : 0;

		// flags 1 = first put, 2 = completing put
		Cursor.collect400000(cursor, 0, 1, __id1, tag, __id2, threadName, __id3, codeContext, __id4, message);
		long __assignedId = Cursor.collect004000(cursor, entity.id, 2, __ID_timestamp, entity.getTimestamp(), __ID_level, entity.getLevel(), 0, 0, 0, 0);
		entity.id = __assignedId;

		return __assignedId;
	}
}
