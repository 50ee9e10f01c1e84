/*
 * Receives MAX interstitial events for one ad. A successful load leads straight to showing the ad
 * if the SDK reports it ready, while load and display failures are only logged. Display, hide and
 * click events are ignored, so nothing reloads the ad after it is dismissed.
 */
package selvolix.smartalytics.ads2;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import selvolix.smartalytics.core.logging.Logger2;

public class InterstitialListener implements MaxAdListener {
    /**
     * The ad this listener was attached to; showIfReady checks and shows this instance only.
     */
    protected MaxInterstitialAd ad;

    public InterstitialListener(MaxInterstitialAd ad) {
        this.ad = ad;
    }

    /**
     * Shows the ad only when isReady() is true; otherwise it logs and does nothing, and no retry
     * is scheduled.
     */
    public void showIfReady() {
        if(ad.isReady()) {
            Logger2.logObjects(">maxstn intrst showing");
            ad.showAd();
        }
        else {
            Logger2.logObjects(">maxstn intrst not ready");
        }
    }

    // the interstitial is shown as soon as it has loaded
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // Showing is attempted before the "loaded" log line, so the "showing" or "not ready"
        // message is logged ahead of it.
        showIfReady();
        Logger2.logObjects(">maxstn intrst loaded");
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Logger2.logObjects(">maxstn intrst load failed ", adUnitId, " - ", maxError);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Logger2.logObjects(">maxstn intrst display failed : ", maxError);
    }
}
