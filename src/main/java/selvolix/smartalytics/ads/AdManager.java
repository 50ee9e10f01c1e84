/*
 * Static entry point for ads. initialize runs its body once, guarded by a flag set at its end: it
 * resets the no-op stub, starts AppLovin and records user consent. maybeShowInterstitial keeps a
 * request counter for each analyticsId and creates an AppLovin interstitial on only some of those
 * requests.
 */
package selvolix.smartalytics.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

import selvolix.smartalytics.ads.stub.NoOpAds;
import selvolix.smartalytics.ads2.AppLovinAds;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager {

	/**
	 * Request counts keyed by analytics id, so each id is throttled on its own.
	 */
	private static volatile Map<String, Integer> throttleCounts = new ConcurrentHashMap<>();
	private static boolean initialized;

	public static void prepareAds() {
	}

	public static void initialize() {
		if (initialized) return;

		NoOpAds.reset();
		AppLovinAds.initialize();
		grantUserConsent();

		prepareAds();
		initialized = true;
	}

	public static void grantUserConsent() {
		// Consent is always set to true with the session context; no user choice is read here.
		AppLovinPrivacySettings.setHasUserConsent(true, Session.getContext());
	}

	public static void maybeShowInterstitial(Activity activity, String analyticsId) {
		if (InAppStore.isActiveSubscriber()) {
			Integer throttle = ObjectUtils.callOrDefaultLogged(() -> throttleCounts.get(analyticsId), 1);
			Logger2.logObjects(">admgr throttled intrst ", analyticsId, " / ", throttle);
			// only every fourth request (starting with the second) shows an ad
			if (throttle % 4 == 2) {
				AppLovinAds.createInterstitial(activity, "YOUR_APPLOVIN_AD_UNIT_ID");
			}
			// The counter advances on every call that passes the subscriber check, whether or not
			// an ad was shown.
			throttleCounts.put(analyticsId, throttle+1);
		}
	}

}
