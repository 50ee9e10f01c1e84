/*
 * Stand-in for the SafeDK runtime's logger (com.safedk.android.utils.Logger), which an ad-SDK
 * build tool adds and no registry serves: only the members this app calls. It writes to logcat.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
