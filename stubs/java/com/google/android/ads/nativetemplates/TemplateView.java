/*
 * Stand-in for the native ad templates module of the Google Mobile Ads samples
 * (com.google.android.ads.nativetemplates), which no registry serves: only the members this app
 * calls. The template shows the ad plainly: headline, body and a call-to-action button.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    private final LinearLayout background;
    private final TextView headlineView;
    private final TextView bodyView;
    private final Button callToActionView;
    private NativeAd nativeAd;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = new LinearLayout(context);
        background.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        headlineView.setTypeface(Typeface.DEFAULT_BOLD);
        bodyView = new TextView(context);
        callToActionView = new Button(context);
        background.addView(headlineView);
        background.addView(bodyView);
        background.addView(callToActionView);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        background.setOnClickListener(v -> onAdClick());
        callToActionView.setOnClickListener(v -> onAdClick());
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            background.setBackground(styles.getMainBackgroundColor());
        }
    }

    private void onAdClick() {
        if (nativeAd != null) {
            nativeAd.performClick(new Bundle());
        }
    }
}
