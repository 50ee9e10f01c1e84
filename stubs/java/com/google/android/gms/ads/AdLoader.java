/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no registry
 * serves here: only the members this app calls. It serves plain placeholder ads and calls the
 * listeners as the SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads native ads: each load hands a placeholder ad to the native-ad listener on the main thread;
 * its clicks reach the ad listener.
 */
public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request.", "com.google.android.gms.ads"));
                }
                return;
            }
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new PlaceholderAd());
            }
        });
    }

    private class PlaceholderAd extends NativeAd {

        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return "Placeholder ad";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public void performClick(Bundle clickData) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    }

    public static class Builder {

        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
