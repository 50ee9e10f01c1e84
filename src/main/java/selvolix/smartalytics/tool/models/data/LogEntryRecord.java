/*
 * Deprecated log entry entity made of a timestamp, a byte level and four strings. compareTo orders
 * entries by timestamp, and dumpIn renders an entry as one text line, which toString reuses.
 */
package selvolix.smartalytics.tool.models.data;

import androidx.annotation.NonNull;

import io.objectbox.annotation.Entity;

@Deprecated
@Entity
public class LogEntryRecord
		implements Comparable<LogEntryRecord> {
	
	public static final String COL_TIMESTAMP = "timestamp";
	
	protected long id;
	
	@Override
	public int compareTo(@NonNull LogEntryRecord other) {
		// Any entry ranks above null. Otherwise earlier timestamps sort first, e.g. 100 before
		// 250.
		return other != null
				? Long.compare( timestamp, other.timestamp )
				: 1;
	}
	
	protected long timestamp;
	protected byte level;
	protected String message;
	protected String tag;
	protected String threadName;
	protected String codeContext;
	
	/**
	 * Leaves timestamp and level at 0 and every string null until the setters run.
	 */
	public LogEntryRecord() {
	}
	
	public LogEntryRecord(String tag, String message, byte level) {
		this.tag = tag;
		this.message = message;
		this.level = level;
	}
	
	/**
	 * Appends to the caller's builder and returns that builder for chaining. A line looks like "42
	 * [3] [main] [ctx] [tag] msg" followed by a newline, and null fields print as the word null.
	 */
	public StringBuilder dumpIn(StringBuilder sb) {
		sb.append( timestamp );
		sb.append( " [" );
		sb.append( level );
		sb.append( "] [" );
		sb.append( threadName );
		sb.append( "] [" );
		sb.append( codeContext );
		sb.append( "] [" );
		sb.append( tag );
		sb.append( "] " );
		sb.append( message );
		sb.append('\n');
		
		return sb;
	}
	
	public String getCodeContext() {
		return codeContext;
	}
	
	public long getId() {
		return id;
	}
	
	public byte getLevel() {
		return level;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getThreadName() {
		return threadName;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setCodeContext(String codeContext) {
		this.codeContext = codeContext;
	}
	
	public void setLevel(byte level) {
		this.level = level;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	// override parent method
	@Override
	public String toString() {
		return dumpIn( new StringBuilder() ).toString();
	}
	
}
