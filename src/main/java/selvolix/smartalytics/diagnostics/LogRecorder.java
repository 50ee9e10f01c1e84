/*
 * Stores log entries as LogEntryRecord objects in the local database once it is ready. Each entry
 * gets a timestamp, the thread name and id, and caller information. Entries that fail to save are
 * kept in recordCache, keyed by timestamp, and saved in key order together with the next entry
 * that arrives. One lazily created instance is shared.
 */
package selvolix.smartalytics.diagnostics;

import selvolix.smartalytics.core.logging.LogFilter;
import selvolix.smartalytics.core.logging.LogTarget;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.data.LogEntryRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l.d.a.a;

/**
 * Records log entries to local storage.
 */
public class LogRecorder implements LogTarget {

    private static LogRecorder instance;

    // Contains the log entries which could not yet be saved.
    // Entries are removed after a set time if stuck here.
    private a<Long, LogEntryRecord> recordCache = new a<>(a.b.SOFT, 64, 4_8 * 10_000);
    /**
     * ALL skips per-source filtering; OFF or null drops every entry.
     */
    private LogFilter level = LogFilter.ALL;

    private LogRecorder() {}

    public static synchronized LogRecorder getInstance() {
        if (instance == null) {
            instance = new LogRecorder();
        }
        return instance;
    }

    @Override
    public boolean write(String source, String text, byte level, Thread thread) {
        if (this.level != LogFilter.ALL) {
            final String className = source;
            LogFilter f = this.level;
            if (f == null || f == LogFilter.OFF) return false;
            // Under any other filter the decision depends on the source string.
            boolean loggable = f.isEnabled(className);
            if (!loggable) {
                return false;
            }
        }

        // Until the local.box store is ready, entries are dropped with false and not cached.
        if (!LocalStorage.isStoreReady("local.box")) return false;

        boolean result = false;

        String message = text;
        // Line breaks are replaced, so the stored message holds no newline.
        message = message.replaceAll("\n", " \\ ");
        LogEntryRecord record = new LogEntryRecord(source, message, level);

        long time = System.currentTimeMillis();
        // Synced UTC time is used when available, otherwise the device clock; the same value is
        // the cache key on failure.
        if (TimeKeeper.isSynced()) time = TimeKeeper.getUtcTimeMillis();
        record.setTimestamp(time);

        // When no thread is given, caller info comes from the current thread.
        if(thread == null) thread = Thread.currentThread();

        try {
            record.setThreadName(thread.getName() + " / " + thread.getId());
            Object caller = Logger2.callerInfo(thread, 0);
            String codeContext = caller.toString();
            record.setCodeContext(codeContext);

            // Cached entries are saved together with the new record
            // to keep their order; if saving throws, the record is cached.
            if (recordCache.e() > 0) {
                // Sorting the timestamp keys writes cached entries oldest first, with the new
                // record last.
                List<Long> keys = new ArrayList<>(recordCache.d());
                Collections.sort(keys);
                List<LogEntryRecord> records = new ArrayList<>(keys.size());
                for (Long key : keys) {
                    LogEntryRecord r = recordCache.a(key);
                    if (r != null) records.add(r);
                }
                records.add(record);
                result = LocalStorage.saveAll(records);

                recordCache.c();
            } else {
                LocalStorage.getBox(LogEntryRecord.class)
                        .put(record);
                result = LocalStorage.saveEntity(record);
            }
        } catch (Throwable e) {
            // Any failure, including one while filling the thread or caller fields, keeps the
            // record for the next write, and result stays false.
            recordCache.a(record.getTimestamp(), record);
        }

        return result;
    }

    @Override
    public boolean isAvailable() {
        // Available only while storage is initialized and not shrinking.
        return LocalStorage.isInitialized() && ! LocalStorage.isShrinking();
    }
}
