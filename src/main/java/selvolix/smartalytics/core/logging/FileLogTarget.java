/*
 * Appends log entries as single text lines to a file in the shared log directory. The constructor
 * resolves that file and registers this target with LogFiles, which lets listLogFiles leave the
 * live file out and lets resetTargets move the target to a new file. An entry is written only when
 * isAvailable sees an existing file.
 */
package selvolix.smartalytics.core.logging;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.files.FileOps;

import java.io.File;

public class FileLogTarget implements LogTarget {

    protected File logFile;

    public FileLogTarget() {
        resolveLogFile();
        LogFiles.registerTarget(this);
    }

    @Override
    public boolean write(String tag, String message, byte logLevel, @Nullable Thread thread) {
        // A null thread means the writing thread, so the caller lookup and the T-id in the entry
        // describe the thread that logged.
        if(thread==null)thread = Thread.currentThread();
        return FileOps.appendToFile(formatEntry(tag, message, logLevel, thread), logFile );
    }

    /**
     * Builds lines such as "|_[2]{execution} > <caller> / T1(main) @ <millis>: msg". The caller
     * part appears only when the caller's text is longer than 27 characters, and then without its
     * first 27.
     */
    String formatEntry(String tag, String message, byte logLevel, Thread thread){
        StringBuilder sb = new StringBuilder("|_");
        sb.append("[").append(logLevel).append("]").append("{").append(tag).append("} ");
        CallSite caller = Logger2.callerInfo(thread, 0);
        String fullTrace = caller.toString();
        if (fullTrace!=null && fullTrace.length()>27){
            sb.append("> ").append(fullTrace.substring(27));
        }
        return sb.append(" / T")
                 .append(thread.getId()).append("(").append(thread.getName()).append(")")
                 .append(" @ ").append(System.currentTimeMillis()).append(": ").append(message).append("\n").toString();
    }

    public void resolveLogFile(){
        // This can be null if creation failed, and then isAvailable stays false.
        logFile = LogFiles.createLogFile(null);
    }

    @Override
    public boolean isAvailable() {
        return logFile!=null && logFile.exists();
    }

    public File getLogFile() {
        return logFile;
    }
}
