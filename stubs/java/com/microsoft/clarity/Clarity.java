// Stand-in for Microsoft Clarity's com.microsoft.clarity.Clarity (SDK not served on Maven Central).
// Only what the project calls; it records no session and sends nothing.
package com.microsoft.clarity;

import android.content.Context;

public class Clarity {

    public static void initialize(Context context, ClarityConfig config) {
    }
}
