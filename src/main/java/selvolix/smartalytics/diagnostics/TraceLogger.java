/*
 * Writes empty marker files to external storage as a lightweight trace, one file per trace call.
 * Each file name carries the reboot count, the elapsed time, the token and the uptime. Tracing
 * runs only when the skappvername setting contains #slog and write access to external storage is
 * granted. The on/off flag, reboot count and log directory are looked up once and cached in static
 * fields, and every failure is swallowed.
 */
package selvolix.smartalytics.diagnostics;

import android.Manifest;
import android.os.Environment;
import android.os.SystemClock;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.LogCategories;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.integration.Launcher;

import java.io.File;

/**
 * Enabled when the skappvername setting contains '#slog'.
 */
public class TraceLogger implements LogCategories {

    private static String rebootCount;
    private static File logDir;
    private static Boolean enabled;

    public static void trace(String token) {
        try {
            if (enabled == null) {
                // Read once; later changes to the setting go unseen while these static fields
                // live.
                String manifestValue = Launcher.getSetting("skappvername", "");
                enabled = (manifestValue != null && manifestValue.contains("#slog"));
            }

           if (! enabled) return;
            if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return;

            if (rebootCount == null) {
                // Cached on first use, so later changes to the reboot counter do not show here.
                rebootCount = "" + LocalStorage.getState().getRebootCounter();
            }

            // skip if the log directory is not available
            if (!ensureLogDir()) return;

            long uptime = Session.getUptime() / 1000;
            // E.g. reboot count 7, elapsed 305419896 ms (hex 12345678), token boot and 42 s uptime
            // give 7.12345678__boot____^42.
            String fileName = String.format(
                    "%s.%s__%s____^%d",

                    rebootCount,
                    Long.toHexString(SystemClock.elapsedRealtime()), //elapsed realtime in hex
                    token,
                    uptime
            );
            final String fileFullName = new File(logDir, fileName).getAbsolutePath();
            FileOps.touchFile(fileFullName);
        } catch (Exception e) {
            // not logging
        }
    }

    private static boolean ensureLogDir() {
        // Only a directory that was created or found is cached, so a failed attempt is retried on
        // the next trace.
        if (logDir == null) {
            try {
                String appVersionCode = Launcher.getSetting("skappvercode", "");
                // With version code 42 the name is smlogs__42_zinny; the double underscore comes
                // from the first argument's own trailing one.
                String logDirName = String.format("%s_%s_%s", "smlogs_", appVersionCode, "zinny");
                File externalDirectory = Environment.getExternalStorageDirectory();
                File logDirCandidate = new File(externalDirectory, logDirName);
                if (FileOps.ensureDirectory(logDirCandidate)) {
                    logDir = logDirCandidate;
                }
            } catch (Exception exc) {
                // intentionally no logging
            }
        }
        return logDir != null;
    }

    public static void traceException(String description, Exception e) {
        // Logs through Logger2 only and writes no trace file; a null message falls back to
        // toString.
        String errorDescription = e.getMessage();
        if (errorDescription == null) errorDescription = e.toString();
        Logger2.logAt("TRACE", description + " " + errorDescription, (byte) 4);
    }

}
