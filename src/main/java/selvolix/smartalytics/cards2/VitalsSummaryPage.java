/*
 * Builds the vitals summary page inside the CardListBase container, top to bottom. The order is a
 * header row with a title and a tappable share block, a grid of topic cards, a banner holder, a
 * section header and a support card. createPager sets the adapter field that refreshAdapter and
 * refresh use, so it must run before either of them. The constructor does this by calling
 * createPager before its first refreshAdapter.
 */
package selvolix.smartalytics.cards2;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.adapters.CachedViewAdapter;
import selvolix.smartalytics.ads.AdUnitIds;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.FavoritesGridView;
import selvolix.smartalytics.ui.evaluation.EvalCards;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.activity.LiveParamFeedActivity;
import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.support.activity.SupportActivity;

import io.selvolix.zinny.R;

import java.util.List;

public class VitalsSummaryPage extends CardListBase {
    public CachedViewAdapter<BaseItem<Pair<Integer, Integer>>> adapter;
    public FavoritesGridView pager;
    public View layoutRoot;

    public VitalsSummaryPage(int contentWidth, int contentMinHeight) {
        super(contentWidth, contentMinHeight);

        DeviceStatusController.isStatusNew();

        int iconMargin = UiUtils.getDimensionPixelSize2(R.dimen.margin_small);
        // Width 0 with weight 0.6 lets the title take the space the share block leaves free; -2 is
        // WRAP_CONTENT.
        LinearLayout.LayoutParams titleParams = LayoutParamsFactory.linearLayoutParams(0, -2);
        ViewFactory.applyProperty(titleParams, (LinearLayout.LayoutParams params) -> {
            params.weight = 0.6f;
            params.gravity = Gravity.TOP | Gravity.LEFT;
        });
        LinearLayout.LayoutParams shareParams = LayoutParamsFactory.linearLayoutParams(-2, -2,
                AppTheme.getMarginTiny(), 0, leftMargin, iconMargin);
        ViewFactory.applyProperty(shareParams,
                (LinearLayout.LayoutParams params) -> params.gravity = Gravity.RIGHT | Gravity.TOP);
        RelativeLayout.LayoutParams shareIconParams = LayoutParamsFactory.relativeLayoutParams(-2, -2);
        ViewFactory.applyProperty(shareIconParams, (RelativeLayout.LayoutParams params) -> {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        });
        RelativeLayout.LayoutParams shareTextParams = LayoutParamsFactory.relativeLayoutParams(-2, -2, 0,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny), 0, 0);
        ViewFactory.applyProperty(shareTextParams, (RelativeLayout.LayoutParams params) -> {
            // Puts the share label below the view with id 359061, the share icon built further
            // down; the ids must stay in step.
            params.addRule(RelativeLayout.BELOW, 359061);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the container width and
        // wraps its height.
        layoutRoot = ViewFactory.horizontalLinearLayout(LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                ViewProps.padding(0, topPadding, 0, bottomPadding),
                ViewFactory.textView(
                        titleParams,
                        UiUtils.getString2(R.string.nav_vitals),
                        ViewProps.padding(sideMargin, 0, sideMargin, 0),
                        AppTheme.getTextColor(), ViewProps.textSize(22f),
                        ViewProps.textGravity(Gravity.CENTER_VERTICAL),
                        FontCache.getBoldTypefaceOrLoad()),
                ViewFactory.relativeLayout(ViewProps.withId(124149),
                        shareParams,
                        ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL),
                        ViewProps.viewAction(v -> openActivity(LiveParamFeedActivity.class)),
                        ViewFactory.imageView(
                                ViewProps.withId(359061),
                                shareIconParams,
                                UiUtils.getTintedDrawable(R.drawable.ic_share_blue_n_black_v,
                                        AppTheme.getActionColor())),
                        ViewFactory.textView(
                                ViewProps.withId(452357),
                                shareTextParams,
                                UiUtils.getString2(R.string.share_vitals), ViewProps.textColor(AppTheme.getTextColor()),
                                ViewProps.textSize(12f), ViewProps.textGravity(Gravity.CENTER),
                                AppTheme.getBoldTypeface()))
        );
        container.addView(layoutRoot);

        pager = createPager(2);
        container.addView(pager.getView());

        RelativeLayout banner = ViewFactory.relativeLayout(
                LayoutParamsFactory.marginLayoutParams(-1, -2, leftMargin),
                ViewProps.background(AppTheme.getCardDrawable()));

        container.addView(banner);

        // A failure in refreshing or adding the ad is only logged, so the header and support card
        // below are still added.
        try {
            refreshAdapter();
            // The banner view is added to the container either way; an ad is placed into it only
            // when isActiveSubscriber() returns true.
            if (InAppStore.isActiveSubscriber()) {
                GoogleAdsHelper.addBanner(banner, LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                        AdUnitIds.getAdUnitId("kad_banner"));
            }
        } catch (Throwable th) {
            Logger2.logObjects(">vthld summary update threw ", th);
        }

        container.addView(createHeader(UiUtils.getString2(R.string.header_fix)));
        //noinspection unchecked
        addCard(KpiCards.createStyledIconCard(UiUtils.getString2(R.string.support_title),
                UiUtils.getString2(R.string.support_card_info),
                AppTheme.getTintedDrawable(R.drawable.ic_family_support_v),
                null,
                AppTheme.getCardDrawable(),
                containerWidth, cardSize, v -> openActivity(SupportActivity.class)));

    }

    @Override
    public void refresh() {
        refreshAdapter();
    }

    /**
     * Rebuilds every cached item view by index, then invalidates the data set so the grid redraws
     * all cells.
     */
    public void refreshAdapter() {
        for (int ix = 0; ix < adapter.getCount(); ++ix) {
            adapter.refreshView(ix);
        }

        adapter.notifyDataSetInvalidated();
    }

    /**
     * Creates the topic cards, wraps them in a CachedViewAdapter and sizes a FavoritesGridView so
     * all rows show without scrolling.
     */
    public FavoritesGridView createPager(int columns) {
        // Example: containerWidth 1000, leftMargin 40, horizontalSpacing 20 and 2 columns give
        // (1000 - 40 - 20) / 2 = 470 px per card.
        int avblCardWidth = (containerWidth - leftMargin - (columns - 1) * horizontalSpacing) / 2;
        List cards = EvalCards.topicCards(avblCardWidth, cardHeight);

        Logger2.logObjects(">vthld sum cards # ", cards);
        adapter = new CachedViewAdapter<>(Session.getContext(), cards, columns);
        int targetRows = ObjectUtils.round(cards.size() * 1.0 / columns);
        // Example: 6 cards in 2 columns make 3 rows; with cardHeight 200 and verticalSpacing 20
        // the grid is 3 * 200 + 2 * 20 = 640 px.
        int gridHeight = targetRows * cardHeight + (targetRows - 1) * verticalSpacing;
        FavoritesGridView pager = new FavoritesGridView(containerWidth, gridHeight, columns);
        org.askerov.dynamicgrid.DynamicGridView grid = pager.getView();
        grid.setAdapter(adapter);

        grid.setHorizontalSpacing(horizontalSpacing);
        grid.setVerticalSpacing(verticalSpacing);
        // The left padding matches the leftMargin subtracted in the card width above.
        grid.setPadding(leftMargin, 0, 0, 0);

        return pager;
    }
}
