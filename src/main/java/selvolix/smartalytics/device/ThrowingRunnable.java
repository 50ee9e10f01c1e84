package selvolix.smartalytics.device;

/**
 * A runnable that may throw any Throwable
 */
public interface ThrowingRunnable { void run() throws Throwable; }
