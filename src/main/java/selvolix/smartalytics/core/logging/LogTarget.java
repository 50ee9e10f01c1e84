package selvolix.smartalytics.core.logging;

import androidx.annotation.Nullable;

public interface LogTarget{

    /**
     * Writes a message to this target
     * @return True, if the message could be written, otherwise False
     */
    boolean write(String tag, String message, byte logLevel, @Nullable Thread thread);
    /**
     * Callers check this before every write and skip unavailable targets.
     */
    boolean isAvailable();
}
