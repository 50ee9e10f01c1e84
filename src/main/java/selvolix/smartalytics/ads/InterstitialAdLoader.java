/*
 * Load callback for an interstitial that holds the loaded ad until it is shown once. On load it
 * attaches an InterstitialCallback and registers itself as the paid-event listener. showAd stores
 * the fallback and then either shows the ad and drops it, or runs the fallback at once when no ad
 * is loaded. The callback later runs that same fallback when the ad is dismissed or fails to show.
 */
package selvolix.smartalytics.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.tracking.Analytics2;

public class InterstitialAdLoader extends InterstitialAdLoadCallback implements OnPaidEventListener {
	protected InterstitialAd interstitialAd;
	protected Runnable fallbackAction;

	public InterstitialAdLoader() {
		super();
	}

	@Override
	public void onAdFailedToLoad(@NonNull LoadAdError adError) {
		Logger2.logObjects(">intrstCb failed loading ad ", adError.toString());
	}

	@Override
	public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
		Logger2.logObjects(">intrstCb loaded ad ", interstitialAd.getAdUnitId());
		this.interstitialAd = interstitialAd;
		this.interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));
		this.interstitialAd.setOnPaidEventListener(this);
	}

	@Override
	public void onPaidEvent(AdValue adValue) {
		Analytics2.trackName("ad_interst_clicked");
	}

	public void showAd(Activity activity, Runnable... fallbackAction) {
		// Only the first fallback is kept. With none passed, the index lookup fails, is logged,
		// and the field becomes null.
		this.fallbackAction = ObjectUtils.callOrDefaultLogged(() -> (fallbackAction[0]), null);
		ThreadHelper.runSafely((ThrowingRunnable) () -> {
			InterstitialAd ad = interstitialAd;
			if (ad != null) {
				ad.show(activity);
				// Cleared after showing, so each loaded ad is shown at most once and a later
				// showAd runs the fallback instead.
				interstitialAd = null;
			} else {
				this.fallbackAction.run();
			}
		}, Logger2::logObjects);
	}

	public Runnable getFallbackAction() {
		return fallbackAction;
	}

}
