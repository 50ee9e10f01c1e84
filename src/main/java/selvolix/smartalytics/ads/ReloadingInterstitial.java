/*
 * Activity launcher that may show an interstitial before starting its activity. accept returns
 * early when blocked. Otherwise it gets a loader from interstitialFactory and, if one exists and
 * the subscriber check passes, hands startActivityNow to the ad as its fallback. That fallback
 * runs when the ad is dismissed, fails to show, or when no ad is loaded.
 */
package selvolix.smartalytics.ads;

import android.app.Activity;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.app2.launch.ActivityLauncher;

import java.util.concurrent.Callable;

public class ReloadingInterstitial extends ActivityLauncher {

	/**
	 * Must be assigned after construction; while it is null, getInterstitial logs the failure and
	 * accept starts the activity directly.
	 */
	public Callable<InterstitialAdLoader> interstitialFactory;

	public ReloadingInterstitial(ActivityLauncher originalLauncher) {
		// Only the activity class is taken from the given launcher.
		super(originalLauncher.getActivityClass());
	}

	@Override
	public void accept(Activity sourceActivity) {
		if (isBlocked()) return;
		InterstitialAdLoader interstitialAd = getInterstitial();
		if (interstitialAd != null && InAppStore.isActiveSubscriber()) {
			Logger2.logObjects(">intrstacsht >ztoreloading interstitial");
			interstitialAd.showAd(sourceActivity, () -> startActivityNow(sourceActivity));
		} else {
			startActivityNow(sourceActivity);
		}
	}

	@Nullable
	protected InterstitialAdLoader getInterstitial() {
		return ObjectUtils.callOrDefaultLogged(() -> interstitialFactory.call(), null);
	}

}
