/*
 * Ad listener that records clicks and load failures in analytics and broadcasts a
 * bannerAdLoadFailed action when a load fails. When given a view, it hides that view at once and
 * shows it only after an ad loads, so the space stays collapsed until then and after a failed
 * load.
 */
package selvolix.smartalytics.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;

public class BannerAdListener extends AdListener {

	View view;

	public BannerAdListener() {
		super();
	}

	public BannerAdListener(View view) {
		super();
		this.view = view;
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAdClicked() {
		Analytics2.trackName("click_ad");
	}

	@Override
	public void onAdFailedToLoad(LoadAdError adError) {
		Logger2.logObjects(">gooadlst load failed", adError.toString());
		Analytics2.trackName("ad_banner_load_failed");
		ActivityLauncher.broadcastAction(new GenericAction("bannerAdLoadFailed", null));
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		if (view != null) view.setVisibility(View.VISIBLE);
	}

}
