/*
 * Thrown when the stats server's reply asks the caller to keep waiting.
 */
package selvolix.smartalytics.evalclient;

public class ContinueWaitException extends Exception
{
    protected long waitMillis;
    public long getWaitMillis() {
        return waitMillis;
    }
}
