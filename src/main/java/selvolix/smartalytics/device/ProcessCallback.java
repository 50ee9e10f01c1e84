package selvolix.smartalytics.device;

/**
 * Callback for a process
 */
public interface ProcessCallback {
    /**
     * Runs after the process has started and before exec3 returns it.
     */
    void onProcessStarted(Process p);
}
