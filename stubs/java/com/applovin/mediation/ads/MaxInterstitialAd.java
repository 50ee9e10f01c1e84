/*
 * Stand-in for the AppLovin SDK with MAX mediation (com.applovin:applovin-sdk), which no registry
 * serves here: only the members this app calls. It serves plain placeholder ads and calls the
 * listeners as the SDK does.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * A full-screen ad: loadAd readies a placeholder, showAd shows it in a full-screen dialog that a
 * tap or back closes. Listeners run on the main thread.
 */
public class MaxInterstitialAd {

    private final String adUnitId;
    private final Activity activity;
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.ad = new MaxAd() {
        };
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        placeholder.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
    }
}
