// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.display.ErrorDisplayFrame (SDK not served on Maven
// Central).
package com.microsoft.clarity.models.display;

public class ErrorDisplayFrame {

    private final long timestamp;
    private final String activityName;
    private final int activityId;

    public ErrorDisplayFrame(long timestamp, String activityName, int activityId) {
        this.timestamp = timestamp;
        this.activityName = activityName;
        this.activityId = activityId;
    }
}
