/*
 * Routes log calls to the registered LogTargets. dispatch checks the category against the static
 * filter, copies the targets under the class lock and writes to each available target. logObjects
 * joins its parameters via describe and writes them under "execution" at level 2, checking only
 * for a null or OFF filter. Most overloads forward to one of these two. trimLogFiles prunes the
 * log directory and is what adds a FileLogTarget.
 */
package selvolix.smartalytics.core.logging;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The base logger class of this library.
 */
public class Logger2 {

    protected static LogTargetRegistry targetRegistry = new LogTargetRegistry();

    /**
     * Lookup uses the exact runtime class, so subclasses do not match an entry. Throwables reach
     * their formatting through describe's instanceof branch instead.
     */
    protected static Map<Class<?>, Function<?,String>> converters;

    static {
        converters = new HashMap<Class<?>, Function<?,String>>();
        converters.put(Throwable.class, (Function<Throwable, String>) t->Formats.stackTraceToString(t));
    }

    /**
     * With ALL in place, dispatch skips isEnabled entirely, so even categories absent from
     * LogCategories pass.
     */
    protected static LogFilter filter = LogFilter.ALL;

    /** The package of the app the tool runs in, as set by the launcher. */
    protected static String appPackage;

    public static void trimLogFiles(){
        long dirsize = LogFiles.getLogDirSize();
        // above 2 MiB: drop logs older than 10 days and keep at most 8 MiB
        if(dirsize>2097152L){
            LogFiles.pruneLogs(864000000L, 8388608);
        }
        // This uses the size measured before pruning, so a directory at 8 MiB or more gets no file
        // target in this call. Each call that passes adds another FileLogTarget with its own new
        // file.
        if (dirsize<8388608L){
            addTarget(new FileLogTarget());
        }
    }

    public static void logObjects(Object... params){
        if (filter==null || filter==LogFilter.OFF) return;
        if(params==null || params.length==0)return;

        final Thread thread = Thread.currentThread();
        final Collection<LogTarget> targets;
        synchronized (Logger2.class) {
            // The copy lets writes run outside the lock and keeps a concurrent addTarget from
            // disturbing the iteration.
            targets = new ArrayList<LogTarget>(targetRegistry.targetsFor(thread, (Object[])params));
        }
        if (targets.isEmpty()) return;

        StringBuilder sb = new StringBuilder();
        for(Object p : params){
            sb.append(describe(p));
        }
        // This happens when every parameter is null or describes to "", and then nothing is
        // written.
        if(sb.length()==0)return;
        final String message = sb.toString();

        for(LogTarget target : targets){
            if (target.isAvailable()) {
                target.write("execution", message, (byte) 2, thread);
            }
        }
    }

    public static void trace(String message){
        dispatch("TRACE", message, (byte) 2, null);
    }

    public static void log(String category, String message){
        dispatch(category, message, (byte) 2, null);
    }

    /** The parts are joined as {@link #logObjects(Object...)} joins them. */
    public static void log(Object... params){
        logObjects(params);
    }

    public static void log(String category, String message, byte level){
        dispatch(category, message, level, null);
    }

    public static void logDefault(String category, String message){
        dispatch(category, message, (byte) 2, null);
    }

    public static void logDefault(String message, Object value){
        logObjects(message, value);
    }

    public static void logLevel(String message, byte level){
        dispatch("execution", message, level, null);
    }

    public static void logValue(String message, Object value){
        logObjects(message, value);
    }

    /** The message followed by the throwable's stack trace. */
    public static void logException(String message, Throwable t){
        logObjects(message, t);
    }

    public static void logException(Throwable t, String category, byte level){
        logThrowable(t, category, level);
    }

    public static void logError(String message, Throwable t){
        logObjects(message, t);
    }

    public static void logWithCause(String message, Throwable t){
        logObjects(message, t);
    }

    public static void logThrowable(String message, Throwable t){
        logObjects(message, t);
    }

    public static void logCrash(String message, Throwable t){
        // The stack trace is appended directly after the message, with no separator, at level 4.
        dispatch("CRASH", message + describe(t), (byte) 4, null);
    }

    public static void debug(Object... params){
        logObjects(params);
    }

    public static void setAppPackage(String appPackage){
        Logger2.appPackage = appPackage;
    }

    public static void logAt(String category, String message, byte level){
        dispatch(category, message, level, null);
    }
    /**
     * Only the frames are logged, not the exception's message or type, and each frame is followed
     * by "| \n".
     */
    public static void logException(String category, Exception e, byte level) {
        final StringBuilder sb = new StringBuilder();
        appendStackTrace(e.getStackTrace(), sb, "| \n");
        dispatch(category, sb.toString(), level, null);
    }

    public static void dispatch(String category, String message, byte level, @Nullable Thread thread){
        if(filter==null || filter==LogFilter.OFF) return;
        // The checks are identity checks: ALL passes everything, while any other instance, even
        // one with equal content, is checked through isEnabled.
        if(filter!=LogFilter.ALL && !filter.isEnabled(category)) return;
        final Collection<LogTarget> targets;
        synchronized (Logger2.class) {
            // The parameters are never empty here, so targetsFor returns every target. The thread
            // is null from the overloads above, and FileLogTarget then substitutes the current
            // thread.
            targets = new ArrayList<LogTarget>(targetRegistry.targetsFor(thread, category, message, level));
        }
        for(LogTarget target : targets){
            if(target.isAvailable()) {
                target.write(category, message, level, thread);
            }
        }
    }

    public static void logDebug(String message){}

    public static void logWarn(String message){}


    public static void logThrowable(Throwable t, String category, byte level){
        final StringBuilder sb = new StringBuilder(t.toString());
        sb.append(" at:\n");
        appendStackTrace(t.getStackTrace(), sb, "| \n");
        dispatch(category, sb.toString(), level, null);
    }

    public static void appendStackTrace(StackTraceElement[] stackTrace, StringBuilder sb, String lineSeparator){
        // A trace of 0 or 1 frames adds nothing. Each frame becomes "Class.method():line" followed
        // by the separator, or a space if the separator is null.
        if(stackTrace!=null && stackTrace.length>1){
            lineSeparator = lineSeparator!=null? lineSeparator : " ";
            for(StackTraceElement elem : stackTrace){
                sb.append(elem.getClassName()).append('.').append(elem.getMethodName()).append("():").append(elem.getLineNumber()).append(lineSeparator);
            }
        }
    }

    /**
     * Only Exceptions are caught, not Errors. A null tag swallows them silently, and "" logs under
     * "execution" at level 3.
     */
    public static void runSafely(@Nullable String errortag, @NonNull Runnable task){
        try {
            task.run();
        } catch (Exception e){
            if (errortag!=null) {
                logException(errortag.isEmpty() ? "execution" : errortag, e, (byte) 3 );
            }
        }
    }

    @NonNull
    public static CallSite callerInfo(Thread thread, int layers){
        // The stack is walked from the top frame. Frames are skipped until one from the logging
        // package appears. After that, each frame outside the package counts as a layer, and the
        // walk stops once the count exceeds layers. With layers 0, the stack getStackTrace,
        // callerInfo, formatEntry, write, dispatch, log, then an app frame stops at the app frame,
        // the direct caller of the logger. The class name is taken from the last frame visited,
        // while the method and line come from the last counted frame.
        final StackTraceElement[] stack = thread.getStackTrace();
        String callerClzName = "";
        String methodName = "";
        int line = -1;
        if(stack!=null && stack.length >1){
            final String  loggerpkg = Logger2.class.getPackage().getName();
            boolean loggerpresent = false;
            int layer = 0;
            for (StackTraceElement se : stack){
                callerClzName = se.getClassName();
                loggerpresent = loggerpresent || (callerClzName.startsWith(loggerpkg));
                if (loggerpresent && !callerClzName.startsWith(loggerpkg)){
                    methodName = se.getMethodName();
                    line = se.getLineNumber();
                }
                if(loggerpresent && !callerClzName.startsWith(loggerpkg)){
                    layer++;
                    if (layer>layers)break;
                }
            }
        }
        return new CallSite(callerClzName, methodName, line);
    }

    @NonNull
    public static String describe(@Nullable Object target){
        if(target==null) return "";
        String converted;
        if(target instanceof Throwable){
            converted = Formats.stackTraceToString((Throwable) target);
        } else if(target instanceof Activity){
            // An Activity is shown as its simple class name and hash code rather than through
            // toString.
            converted = target.getClass().getSimpleName()+"@"+ target.hashCode();
        } else {
            final Function<?, String> converter = converters.get(target.getClass());
            if(converter!=null){
                converted = (String) ((Function) converter).apply(target);
            } else {
                converted = target.toString();
            }
        }
        // Null input and a null conversion both become "", so callers can append the result
        // directly.
        return converted!=null? converted : "";
    }

    public static void addTarget(@NonNull LogTarget target){
        synchronized (Logger2.class) {
            // The set ignores a second add of the same instance.
            targetRegistry.getTargets().add(target);
        }
    }

    public static void setFilter(LogFilter filter) {
        Logger2.filter = filter;
    }

    public static void logIntent(Intent intent) {
    }
}
