/*
 * Stand-in for the SafeDK runtime's bridge (com.safedk.android.internal.DexBridge), which an ad-SDK
 * build tool adds and no registry serves: only the members this app calls. There are no ad SDKs
 * to watch here, so the hook does nothing.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
    }
}
