/*
 * Wraps the Google Mobile Ads SDK for banners and native ads. setDefaultAdUnitId is the setup
 * call: it stores the ad unit ids, registers the advertising id as the session tag provider, fixes
 * the banner size and starts the SDK. Only after it runs does addBanner create banners. Banners
 * get their own listener that keeps the wrapper hidden until an ad loads, while native ads share
 * one listener and use a template view that is filled when the ad arrives. Every request is built
 * by buildAdRequest, which also logs whether the device is a test device.
 */
package selvolix.smartalytics.ads;

import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.theme3.AppTheme;

import io.selvolix.zinny.R;

public class GoogleAdsHelper extends AdUnitIds {

	/**
	 * Null until setDefaultAdUnitId runs; the initialized check in addBanner ensures it is set
	 * before any banner uses it.
	 */
	private static AdSize bannerSize;
	/**
	 * One listener without a view is shared by the whole process. getAdListener(View) creates a
	 * separate listener for each view it shows and hides.
	 */
	private static AdListener adListener;
	/**
	 * Set at the end of setDefaultAdUnitId, right after MobileAds.initialize is called, not when
	 * its completion callback fires. It is volatile so other threads see the change.
	 */
	private static volatile boolean initialized;

	public static void loadBanner(AdView adView, View adWrapper) {
		// The listener hides adWrapper now and reveals it on load; it is attached before loadAd so
		// it receives that load's callbacks.
		adView.setAdListener(getAdListener(adWrapper));
		adView.loadAd(buildAdRequest());
	}

	public static void setDefaultAdUnitId(@Nullable String adUnitId) {
		AdUnitIds.setDefaultAdUnitId(adUnitId);
		Session.setTagProvider(GoogleAdsHelper::fetchAdvertisingId);
		// The advertising id lookup blocks, so here it runs on the thread pool and its result is
		// only logged.
		ThreadHelper.executeOnThreadPool(() -> Logger2.logObjects(">gooads got adv id ", fetchAdvertisingId()));

		bannerSize = new AdSize(320, 100);
		MobileAds.initialize(Session.getContext(), status -> logInitStatus(status));
		initialized = true;
	}

	public static AdRequest buildAdRequest() {
		AdRequest adRequest = new AdRequest.Builder().build();
		Logger2.logObjects(">gooads test device : ", adRequest.isTestDevice(Session.getContext()));
		return adRequest;
	}

	@Nullable
	static String fetchAdvertisingId() {
		try {
			AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(Session.getContext());
			return idInfo.getId();
		} catch (Throwable t) {
			Logger2.logObjects(">gooads id prov threw ", t);
		}
		return null;
	}

	public static AdView createBannerView(String adUnitId, AdSize bannerSize) {
		AdView adView = new AdView(Session.getContext());
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(bannerSize);
		return adView;
	}

	public static View createNativeAdView(String adUnitId) {
		// The template is returned right away. The ad arrives asynchronously, and the callback
		// below then fills in the template and makes it visible.
		TemplateView template = (TemplateView) UiUtils.inflateView(R.layout.view_admob_native);
		// In beta sessions the given id is replaced by a fixed id.
		if (Session.isBeta()) adUnitId = "ca-app-pub-3940256099942544/2247696110";
		AdLoader adLoader = new AdLoader.Builder(Session.getContext(), adUnitId)
			.forNativeAd(ad -> {
				// Show the ad.
				template.setNativeAd(ad);
				NativeTemplateStyle.Builder adStyles = new NativeTemplateStyle.Builder();
				adStyles.withMainBackgroundColor(new ColorDrawable(AppTheme.getCardBkColor()));
				template.setStyles(adStyles.build());
				Logger2.logObjects(">gooads native ad loaded - showing template view ");
				template.setVisibility(View.VISIBLE);
			})
			.withAdListener(getAdListener())
			.withNativeAdOptions(new NativeAdOptions.Builder()
		.build())
	.build();
		Logger2.logObjects(">gooads loading native ad "+adUnitId);
		adLoader.loadAd(buildAdRequest());

		return template;
}

	public static AdView addBanner(ViewGroup layoutRoot, @Nullable ViewGroup.LayoutParams layoutParams, String adUnitId) {
		// Returns null and adds nothing until setDefaultAdUnitId has run, or when the subscriber
		// check fails.
		if (initialized && InAppStore.isActiveSubscriber()) {
			Logger2.logObjects(">gooads adding banner # ", adUnitId);
			AdView adView = createBannerView(adUnitId, bannerSize);
			adView.setBackground(AppTheme.getCardDrawable());
			adView.setBackgroundTintList(ColorStateList.valueOf(AppTheme.getCardBkColor()));
			// Tint blend modes exist only from API 29 (Q), hence the version check.
			if (ObjectUtils.isSdkAtLeast(Build.VERSION_CODES.Q))
				adView.setBackgroundTintBlendMode(BlendMode.SRC_OVER);
			// Without layout params, the banner spans the full width, wraps its height and gets a
			// margin taken from the margin_ad dimension.
			layoutRoot.addView(adView, layoutParams != null ? layoutParams : ViewFactory.createMarginLayoutParams(-1, -2, 0, UiUtils.getDimensionPixelSize2(R.dimen.margin_ad)));

			// The whole layoutRoot goes to the listener, so that container stays hidden until this
			// banner loads.
			loadBanner(adView, layoutRoot);
			return adView;
		}
		return null;
	}

	private static void logInitStatus(InitializationStatus initializationStatus) {
		Logger2.logObjects(">gooads init completed: ", initializationStatus.getAdapterStatusMap());
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static AdListener getAdListener() {
		// Created on first use and reused afterwards. It has no view, so it only tracks clicks and
		// failures and broadcasts load failures.
		if (adListener == null)
			adListener = new BannerAdListener();
		return adListener;
	}

	public static AdListener getAdListener(View view) {
		return new BannerAdListener(view);
	}

}
