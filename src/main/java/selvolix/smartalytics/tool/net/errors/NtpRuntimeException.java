package selvolix.smartalytics.tool.net.errors;

/**
 * Unchecked failure that carries only a message, with no cause attached.
 */
public class NtpRuntimeException extends RuntimeException
{
    public NtpRuntimeException(String message) {
        super(message);
    }
}
