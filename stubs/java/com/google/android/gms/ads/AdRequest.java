/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no registry
 * serves here: only the members this app calls. It serves plain placeholder ads and calls the
 * listeners as the SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Every ad this stand-in serves is a placeholder, as a test device gets test ads.
     */
    public boolean isTestDevice(Context context) {
        return true;
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
