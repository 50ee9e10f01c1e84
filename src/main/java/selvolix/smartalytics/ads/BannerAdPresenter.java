/*
 * Card renderer that builds a tile holding a card-styled RelativeLayout and asks GoogleAdsHelper
 * to add a banner into it. While binding, it hides the tile whenever the in-app store reports a
 * pending state.
 */
package selvolix.smartalytics.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

public class BannerAdPresenter implements CardRenderer {

	@Override
	public TileContainer createHolder(BaseItem item) {
		int height = item.getHeight();
		// Heights of 30 or less become -2 (wrap content): a height of 20 wraps, while 120 stays
		// 120.
		TileContainer tiles = new TileContainer(item.getWidth(), height <= 30 ? -2 : height);
		ViewGroup view = tiles.getView();
		ViewGroup.LayoutParams layoutParams = LayoutParamsFactory.layoutParams(-1, -2);
		// The item's gravity value is used as the left padding, in pixels.
		view.setPadding(item.getGravity(), 0, 0, 0);
		RelativeLayout adParent = ViewFactory.relativeLayout(
				LayoutParamsFactory.layoutParams(-1, -2)
				, ViewProps.background(AppTheme.getCardDrawable()));
		view.addView(adParent);
		// addBanner adds nothing when ads are not initialized or the subscriber check fails, and
		// then only the empty card background remains.
		GoogleAdsHelper.addBanner(adParent, layoutParams, "YOUR_BANNER_AD_UNIT_ID");
		return tiles;
	}

	@Override
	public void bindHolder(TileContainer holder, BaseItem item) {
		Logger2.logObjects("@bnadpres update");
		InAppStore appStore = InAppStore.get();
		if (appStore != null && appStore.isPending()) {
			// This only hides the tile; nothing here makes it visible again once the pending state
			// ends.
			holder.getView().setVisibility(View.GONE);
		}
	}
}
