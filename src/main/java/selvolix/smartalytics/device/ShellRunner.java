package selvolix.smartalytics.device;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;

import java.io.File;

public class ShellRunner {

    /**
     * Runs with the inherited environment, in the current working directory.
     */
    public static Process exec2(String cmd, @Nullable ProcessCallback cb){
        return exec3(cmd, null, cb);
    }

    /**
     * Starts the command in the given directory and hands the process to the callback.
     * Returns null if the command could not be started.
     */
    public static @Nullable
    Process exec3(final String cmd, @Nullable File directory, @Nullable ProcessCallback c){
        Process p;
        try {
            Runtime r = Runtime.getRuntime();
            // Runtime.exec(String) splits cmd on whitespace, with no shell quoting or pipes.
            p = r.exec(cmd, null, directory);
            // An exception thrown by the callback is caught here too, so p is returned as null
            // even though the process started.
            if(c != null) c.onProcessStarted(p);
        } catch (Exception e) { p = null;
            Logger2.logObjects("executing ", cmd, " threw ", e);
        }
        return p;
    }

}
