package selvolix.smartalytics.app2.web;

/**
 * An error event reported while loading a web page. Contains the <code>errorCode</code>.
 */
public class ErrorEvent {

    public int errorCode;

    /**
     * Only errorCode is kept. description and failingUrl are not stored.
     */
    public ErrorEvent(int errorCode, String description, String failingUrl) {
        this.errorCode = errorCode;
    }
}
