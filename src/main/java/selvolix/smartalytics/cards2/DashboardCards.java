/*
 * Builds the main dashboard on the shared card layout: below the header it stacks a two-column
 * favorites panel, the insight cards, an ad box and a chat welcome card, in that order. It also
 * hosts the favorites panel, giving it the edge margin, width and scroll view, and refresh reaches
 * the panel through refreshInsights.
 */
package selvolix.smartalytics.cards2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import selvolix.smartalytics.activities.MainActivity;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.card.ChatWelcomeCardFactory;
import selvolix.smartalytics.favorites.FavoritesPanel;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.chat.activity.GPTChatActivity;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.charging.InsightCardsView;
import selvolix.smartalytics.ui.view.CardHolder;

import io.selvolix.zinny.R;

public class DashboardCards extends CardListBase implements FavoritesPanel.PanelHost {

    public InsightCardsView insightsView;

    public ViewGroup adContainer;

    public FavoritesPanel favoritesPanel;

    public DashboardCards(MainActivity dash, int width, int height) {
        super(width, height);

        // Created after super so it can use the computed sizes; permissions are then requested for
        // the panel's selected ids with request code 1.
        favoritesPanel = createPanel(2);

        PermissionUtils.requestPermissions(dash, 1, favoritesPanel.getSelectedIds());

        // The grid's parent group is the outer view, not content.
        favoritesPanel.getGrid().setParentGroup(view);

        adContainer = ViewFactory.relativeLayout(
                LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, edgeMargin,0,edgeMargin,UiUtils.spToPx(11f)),
                ViewProps.padding(UiUtils.getDimensionPixelSize(R.dimen.margin_default)),
                ViewProps.background(AppTheme.getCardDrawable())
        );

        // The native ad view is added only when isActiveSubscriber is true; the container itself
        // is added to content either way.
        if (InAppStore.isActiveSubscriber()) {
            adContainer.addView(GoogleAdsHelper.createNativeAdView( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ));
        }

        content.addView(favoritesPanel.getView());
        // For an inner width of 1048 this passes width 943 and margin 69, with getBottomPad as the
        // last argument.
        insightsView = new InsightCardsView("dashboard", insightWidth, insightMargin, getBottomPad());
        insightsView.bindCardView(this.view);
        LinearLayout.LayoutParams insightsParams = LayoutParamsFactory.linearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewFactory.configure(insightsParams, rp -> rp.gravity = Gravity.LEFT);
        content.addView(insightsView.getView(), insightsParams);

        content.addView(adContainer);

        // The chat card's height is bottomSpacing * 2, the same as getBottomPad; tapping it opens
        // GPTChatActivity without finishing the dashboard.
        BaseItem actItem = new BaseItem<>(-1, bottomSpacing * 2, new ChatWelcomeCardFactory(), aVoid -> openActivity(GPTChatActivity.class));
        actItem.setWidth(innerWidth);

        addItem(actItem);

    }

    @Override
    public int getEdgeMargin() {
        return edgeMargin;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public CardHolder getScrollView() {
        return view;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Always 0, the top of the view.
     */
    @Override
    public int getScrollTarget() {
        return 0;
    }

    /**
     * Refreshes the favorites panel rather than calling onRefresh, which stays empty here.
     */
    @Override
    public void refresh() {
        refreshInsights();
    }

    public void refreshInsights() {

        if (null != favoritesPanel) {
            favoritesPanel.refreshIfStale();
        }
    }

    @Override
    public View getContentView() {
        return content;
    }

    /**
     * Tile width for two columns is e.g. (1048 - 64 - 32) / 2 = 476 with a 32 px edge margin and
     * gap, and tiles are cardHeight tall, 237 here.
     */
    public FavoritesPanel createPanel(int columns) {

        int totalMargin = ObjectUtils.floor(edgeMargin * 2);
        int intHeight = cardHeight;

        int cardWidth = (innerWidth - totalMargin - (columns - 1) * cardGap) / 2;

        Logger2.logObjects( ">dash summary card width ", cardWidth, " height ", intHeight, " hg " , cardGap, " vg " , rowGap);

        // Favorites get the tile size first, then load, before the panel that shows them is
        // created.
        Favorites.setNetworkCodes(cardWidth, intHeight);
        Favorites.loadFavorites(false);

        FavoritesPanel panel = new FavoritesPanel(this, innerWidth, intHeight,columns, rowGap);

        panel.enableWobble();

        panel.getGrid().setVerticalSpacing(rowGap);

        // Left padding only, so the tiles start one edge margin in.
        panel.getView().setPadding(edgeMargin,0,0,0);

        return panel;
    }

}
