/*
 * Sets up the AppLovin SDK once and then builds banner views and MAX interstitials through static
 * calls. initialize() must run first: it sets the shared initialized flag, and until then both
 * factory methods return null. Each created ad starts loading right away, and an interstitial is
 * shown by its InterstitialListener as soon as it loads.
 */
package selvolix.smartalytics.ads2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.app2.ViewFactory;

// wraps the AppLovin SDK; no ads are created before initialize() has run
public class AppLovinAds {
    /**
     * False until initialize() runs, and never reset in this class, so callers of createBanner and
     * createInterstitial must handle a null result before initialization.
     */
    private static boolean initialized;

    public static void initialize() {
        Context context = Session.getContext();
        // The mediation provider is set on the SDK instance for this context before initializeSdk
        // is called.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context);
        initialized = true;
    }

    /**
     * Builds a standard banner view, attaches it to parent, and starts its first load. It returns
     * null without touching parent when the SDK has not been initialized.
     */
    public static AppLovinAdView createBanner(Context context, ViewGroup parent, @Nullable ViewGroup.LayoutParams layoutParams, int minHeight) {
        if(initialized) {
            AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, context);
            // Without caller layout params, the banner fills the parent's width with minHeight as
            // its height; AppModuleConfig passes 90, so the params are built from MATCH_PARENT and
            // 90.
            if(layoutParams == null) {
                layoutParams = ViewFactory.createLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        minHeight);
            }

            // The view is added to the parent before loading starts and stays attached even if the
            // load fails; the listener below only logs the outcome.
            parent.addView(adView, layoutParams);

            adView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    Logger2.logObjects(">applvn ad recvd");
                }

                @Override
                public void failedToReceiveAd(int i) {
                    Logger2.logObjects(">applvn ad failed to load!");
                }
            });

            adView.loadNextAd();
            return adView;
        }
        else return null;
    }

    /**
     * Creates a MAX interstitial for the given ad unit and starts loading it at once. It returns
     * null when initialize() has not run.
     */
    public static MaxInterstitialAd createInterstitial(Activity activity, String adUnit) {
        if(initialized) {
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnit, activity);
            // The listener keeps a reference to this ad so that onAdLoaded can show it, which
            // makes every interstitial created here appear as soon as it finishes loading.
            interstitialAd.setListener(new InterstitialListener(interstitialAd));
            Logger2.logObjects(">applvn load max intrst");
            interstitialAd.loadAd();
            return interstitialAd;
        }
        else return null;
    }
}
