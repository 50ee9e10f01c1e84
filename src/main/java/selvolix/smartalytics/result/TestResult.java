/*
 * Holds one test's status, start time, duration, error code, error message and a details map,
 * which Gson serializes under the capitalized names in the SerializedName annotations. Times are
 * stored as strings, and errors are set afterwards through setters, not the constructors.
 */
package selvolix.smartalytics.result;

import selvolix.smartalytics.convert.Formats;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TestResult<T>
{
    @SerializedName("ErrorCode")
    protected String errorCode;

    @SerializedName("ErrorMsg")
    protected String errorMsg;

    @SerializedName("ResultStatus")
    protected String resultStatus;

    @SerializedName("StartTime")
    protected String startTime;

    @SerializedName("ActualDuration")
    protected String actualDuration;

    @SerializedName("Details")
    protected Map<String, T> details;

    /**
     * Chains to the full constructor, so the status is null, both times become "0", and details is
     * an empty ConcurrentHashMap, which rejects null keys and values.
     */
    public TestResult()
    {
        this(null, 0, 0, null, new ConcurrentHashMap<>());
    }

    public Map<String, T> getDetails() {
        return details;
    }

    public String getActualDuration() {
        return actualDuration;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * Renders the status and start time, then details through Formats.mapToString, so a default
     * instance begins " * null@ 0 : ".
     */
    @Override
    public String toString()
    {
        return " * " + resultStatus + "@ " + startTime + " : " + Formats.mapToString(details, false);
    }

    /**
     * Times are converted with String.valueOf, so a start time of 0 is stored as "0". The local time
     * that callers pass is not kept.
     */
    public TestResult(String resultStatus, long startTime, long actualDuration, String localTime, Map<String, T> details )
    {
        this.resultStatus = resultStatus;
        // Storing the time as a string lets setStartTime replace it later with any text.
        this.startTime = String.valueOf(startTime);
        this.actualDuration = String.valueOf(actualDuration);
        this.details = details;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
