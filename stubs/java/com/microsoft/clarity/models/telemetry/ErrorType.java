// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.telemetry.ErrorType (SDK not served on Maven Central).
package com.microsoft.clarity.models.telemetry;

public enum ErrorType {
    ActivityLifecycle,
    FramePictureCapture
}
