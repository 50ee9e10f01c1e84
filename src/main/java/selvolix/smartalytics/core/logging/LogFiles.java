/*
 * Keeps application log files in the internal "applogs" directory. createLogFile creates that
 * directory and a touched file, named by default from the current time and process id. Registered
 * FileLogTargets are tracked so that their live files are left out of listing and pruning.
 * pruneLogs first deletes single files that fail the age and size limits, then deletes more files,
 * newest first, once a running total would exceed the size budget.
 */
package selvolix.smartalytics.core.logging;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.files.FileOps;

import java.io.File;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Manages the log directory, the creation of log files and their pruning by age and size.
 */
public class LogFiles {

    /**
     * Every FileLogTarget ever constructed is kept here, because entries are only added, never
     * removed.
     */
    private static List<FileLogTarget> registeredTargets = new Vector<>();

    @Nullable
    public static File createLogFile(@Nullable String fileName){
        File logDir = null;
        File logFile = null;
        try {
            logDir = getLogDir();
            if (!logDir.exists()) {
                if (!logDir.isDirectory()) {
                    logDir.delete();
                    logDir.mkdirs();
                }
            } else {
                logDir.mkdirs();
            }
            if (logDir.exists()) {
                // A null name or one shorter than two characters, including "", falls back to
                // generateFileName.
                logFile = new File(logDir, (fileName == null || fileName.length()<2)? generateFileName() : fileName);
                // The file is touched at once because FileLogTarget.isAvailable requires the file
                // to exist before anything is written.
                FileOps.touchFile(logFile.getAbsolutePath());
            }
        } catch (Throwable t){
            Logger2.logObjects(">lgflmgr failed creating log file: ", t);
        }
        return logFile;
    }

    /**
     * Returns the log files, with the files of the registered log targets removed.
     */
    public static List<File> listLogFiles(){
        List<File> allAppLogs = ObjectUtils.newVector(getLogDir().listFiles());
        for(FileLogTarget target : registeredTargets){
            // The match works through File.equals on the path, so only the exact File a live
            // target holds is excluded.
            allAppLogs.remove(target.getLogFile());
        }
        return allAppLogs;
    }

    public static File getLogDir(){
        return FileOps.internalFile("applogs");
    }

    public static long getLogDirSize(){
        return FileOps.folderSize(getLogDir());
    }

    public static void resetTargets(){
        for(FileLogTarget target : registeredTargets){
            target.resolveLogFile();
        }
    }

    public static void pruneLogs(long maxElapsed, int maxSize){
        TreeMap<Long, File> existingLogFiles = new TreeMap<>();
        final List<File> allAppLogs = listLogFiles();
        if(allAppLogs!=null){
            for(File f : allAppLogs){
                long fmod = f.lastModified();
                long elapsed = TimeUtils.ageOf(fmod);
                long fsize = f.length();
                // A file is deleted if it is older than maxElapsed, larger than maxSize by itself,
                // or 10 bytes or smaller.
                if(elapsed>maxElapsed || fsize>maxSize || fsize<=10){
                    f.delete();
                    continue;
                }
                // The map is keyed by modification time, so a second file with the same timestamp
                // replaces the first in the map, and the replaced file is neither counted nor
                // deleted by the second pass.
                existingLogFiles.put(fmod, f);
            }
            // newest first: keep files while their total size stays within maxSize
            long runningSize = 0;
            for(File f : existingLogFiles.descendingMap().values()){
                long fmod = f.lastModified();
                long fsize = f.length();
                TimeUtils.elapsedSince(fmod);
                // With an 8 MiB budget and newest files of 5, 2 and 3 MiB, the first two stay (7
                // MiB) and the 3 MiB file is deleted. The loop continues, so an older 1 MiB file
                // would still be kept.
                if(runningSize + fsize>maxSize){
                    f.delete();
                    continue;
                }
                runningSize += fsize;
            }
        }
    }


    /**
     * Returns String that combines the current systime in hex with the process id.
     */
    public static String generateFileName(){
        return Long.toHexString(System.currentTimeMillis()) + '_' + Session.getPid();
    }

    /**
     * FileLogTarget's constructor calls this method, so each target is listed as soon as it
     * exists.
     */
    public static void registerTarget(FileLogTarget logTarget){
        registeredTargets.add(logTarget);
    }
}
