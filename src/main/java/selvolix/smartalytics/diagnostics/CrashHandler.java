/*
 * Handles uncaught exceptions by leaving an empty crash marker and a stack-trace log file. It then
 * starts a separate thread that notifies listeners, uploads logs when allowed, prunes old markers
 * and finally forwards the crash to the previously installed handler. Markers live in an internal
 * directory and are named by elapsedRealtime at the crash; isCrashLoop reads them back together
 * with a crash count and time from Prefs. State passes from uncaughtException to the report thread
 * through static fields.
 */
package selvolix.smartalytics.diagnostics;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.LogFiles;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.prefs.Prefs;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.net.BackendApi;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_DIR = "crashmk";

    /**
     * Set by the constructor; because the field is static, a later instance overwrites the value
     * for all.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    private static Thread crashingThread;
    private static Throwable crashCause;
    private static Set<Consumer<Throwable>> listeners = new HashSet<>();

    public CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        CrashHandler.previousHandler = previousHandler;
    }

    // true if several crashes happened within the last minute or the last crash is too recent
    public static boolean isCrashLoop() {
        // Marker names are elapsedRealtime values, which restart at boot; the upper bound drops
        // markers from before a reboot that look newer than now, and names that do not parse
        // become 0 and fall outside the window.
        long now = SystemClock.elapsedRealtime();
        final long minTimeAgo = now - 60_000L;

        File[] crashFiles = listCrashFiles(f -> {
            final String timeTag = f.getName();
            long crashTime = parseTimestamp(timeTag);
            return crashTime > minTimeAgo && crashTime < now;
        });

        // Two or more markers within the last 60 s count as a loop.
        if (crashFiles != null && crashFiles.length > 1) {
            return true;
        }

        Integer crashCount = (Integer) Prefs.getValue("crshcnt");
        if (crashCount != null && crashCount > 0) {
            Long lastCrashTime = (Long) Prefs.getValue("crshts");
            if (lastCrashTime == null) lastCrashTime = 0L;
            // The window grows by 16 s per counted crash; e.g. a count of 3 gives 48000 ms, so a
            // last crash 30 s ago reports a loop.
            long criticalInterval = crashCount * 16000;
            long timeDiff = TimeKeeper.getUtcTimeMillis() - lastCrashTime;
            if (timeDiff < 0) Logger2.logAt("app_start", "last crash occurred in the future! " + lastCrashTime, (byte) 3);
            // Math.abs makes a crash time in the future count as recent too.
            if (Math.abs(timeDiff) < criticalInterval) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The marker is written before the stack trace file and before the report thread starts.
        saveCrash(e);

        String text = Log.getStackTraceString(e);
        if (text == null) text = e.toString();
        text = "\n((*))" + text;
        File name = LogFiles.createLogFile(LogFiles.generateFileName() + ".crh");
        FileOps.writeFile(text, name);

        // Handed to reportCrash through static fields; a second crash before the report thread
        // reads them replaces them.
        crashingThread = t;
        crashCause = e;
        Thread reportThread = new Thread(CrashHandler::reportCrash);
        reportThread.setPriority(Thread.MAX_PRIORITY);
        // Forwarding to previousHandler happens on this thread, after the listeners, the upload
        // and the cleanup.
        reportThread.start();
    }

    public static void deleteOldFiles(long earliestModified) {
        // Compares modification time, not the elapsedRealtime name, against a wall-clock cutoff.
        File[] files = listCrashFiles(f -> f.lastModified() < earliestModified);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Nullable
    public static File[] listCrashFiles(@Nullable FileFilter filter) {
        // Per File.listFiles, this is null when the crash directory does not exist.
        return FileOps.internalFile(CRASH_DIR).listFiles(filter);
    }

    void saveCrash(Throwable e) {
        File directory = FileOps.internalFile(CRASH_DIR);

        if (!directory.exists()) directory.mkdirs();
        // The name is the milliseconds since boot, the value isCrashLoop parses back.
        String filename = String.valueOf(SystemClock.elapsedRealtime());
        File file = new File(directory, filename);
        FileOps.touchFile(file.getAbsolutePath());
    }

    static void reportCrash() {
        for (Consumer<Throwable> listener : listeners) {
            listener.accept(crashCause);
        }

        boolean canUpload = DeviceMonitorService.isUploadEnabled();
        if (canUpload) {
            ThreadHelper.callSafely((Callable<Boolean>) BackendApi::uploadLogs, null);
        }

        long now = System.currentTimeMillis();
        // Thirty days in ms: 30*24*3600 is 2592000 in int, then the 1000L factor gives 2592000000
        // as a long.
        long earliestModified = now - 30 * 24 * 3600 * 1000L;
        deleteOldFiles(earliestModified);

        // Skipped when no previous handler was given.
        if (crashCause != null && crashingThread != null && previousHandler != null) {
            previousHandler.uncaughtException(crashingThread, crashCause);
        }
    }

    public static long parseTimestamp(final String s) {
        // Non-numeric names map to 0 instead of throwing.
        return (Long) ObjectUtils.callOrDefaultLogged(() -> Long.parseLong(s), 0L);
    }

}
