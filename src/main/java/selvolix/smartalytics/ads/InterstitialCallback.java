/*
 * Full-screen callback that reads its loader's current fallback and runs it when the interstitial
 * is dismissed or fails to show, so the waiting action goes on either way. Failures inside the
 * fallback are caught and logged.
 */
package selvolix.smartalytics.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.tracking.Analytics2;

public class InterstitialCallback extends FullScreenContentCallback {

	protected InterstitialAdLoader owner;

	public InterstitialCallback(InterstitialAdLoader owner) {
		this.owner = owner;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		// Called when fullscreen content is dismissed.
		Logger2.logObjects("The ad was dismissed.");

		// Read at dismissal time, so this is whichever fallback the latest showAd call stored.
		Runnable fallbackAction = owner.getFallbackAction();
		if (fallbackAction != null) {
			ThreadHelper.runSafely((ThrowingRunnable) fallbackAction::run, Logger2::logObjects);
		}
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		// Called when fullscreen content failed to show.
		Analytics2.trackName("ad_interst_load_failed");

		Runnable fallbackAction = owner.getFallbackAction();
		if (fallbackAction != null) {
			ThreadHelper.runSafely((ThrowingRunnable) fallbackAction::run, Logger2::logObjects);
		}
	}

	@Override
	public void onAdShowedFullScreenContent() {
		// Called when fullscreen content is shown.
		Logger2.logObjects("The ad was shown.");
	}
}
