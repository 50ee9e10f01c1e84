package selvolix.smartalytics.ssl;

import java.io.IOException;

/**
 * Unchecked wrapper of the IOException raised when the pinned SSL context cannot be set up.
 */
public class SslConfigException extends RuntimeException {

    public SslConfigException(IOException cause) {
        super(cause);
    }
}
