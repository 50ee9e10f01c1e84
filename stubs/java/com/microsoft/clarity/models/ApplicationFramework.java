// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.ApplicationFramework (SDK not served on Maven Central).
package com.microsoft.clarity.models;

public enum ApplicationFramework {
    Native
}
