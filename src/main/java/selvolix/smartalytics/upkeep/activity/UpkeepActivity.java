/*
 * Shows a scrolling list of cards taken from AlertManager.getWatchers(), adding one every 100 ms
 * on the main thread. An ad area sits below the cards, and an overlay container is passed to the
 * card actions. Each card's button runs its binder's bind on a thread pool, with that card's
 * holder and the overlay container. Back first clears the overlay container and only leaves the
 * screen when it is empty.
 */
package selvolix.smartalytics.upkeep.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.alerts.ViewBinder;
import selvolix.smartalytics.upkeepui.cards.CardViewHolder;
import selvolix.smartalytics.ui.activity.BaseActivity;

import java.util.List;

public class UpkeepActivity extends BaseActivity {

    private ViewGroup cardContainer;
    /**
     * Delay in milliseconds before each card is added, including the first.
     */
    private static final int CARD_LOAD_DELAY = 100;

    ViewGroup mainLayout;
    private ViewGroup rootLayout;
    private ViewGroup overlayContainer;
    /**
     * Consumed from the front by takeNextCard; each card added removes one entry.
     */
    private List<ViewBinder<CardViewHolder>> pendingCards;

    @Override
    public void onBackPressed() {
        // Back closes an open card overlay first; only a second press with the container empty
        // leaves the screen.
        if (overlayContainer.getChildCount() != 0) overlayContainer.removeAllViews();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup adContainer;
        rootLayout = ViewFactory.scrollView(
                mainLayout = ViewFactory.verticalLinearLayout(
                        LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                        cardContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT)),
                        adContainer = ViewFactory.relativeLayout(
                                LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, AlertManager.getMarginSize()),
                                ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_default)}),
                                ViewProps.background(AppTheme.getCardDrawable())),
                        overlayContainer = ViewFactory.relativeLayout(LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}))
                ),
                ViewProps.backgroundColor(AppTheme.getScreenBkColor()));

        if(InAppStore.isActiveSubscriber()) {
            adContainer.addView(AppState.menuFactory.createBanner("ca-app-pub-0000000000000000/0000000000"));
        }

        setContentLayout(rootLayout);

        panel.setTitle("Toolbox");
        setTopBarTitle(UiUtils.getString2(StringRes2.feature_boost), DrawableRes2.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(v -> finish());

        pendingCards = AlertManager.getWatchers();
        loadNextCard();

        // Only whether the extra is present is checked, not its value.
        if(getIntent().hasExtra("showThrottledInterstitial"))
        {
            AppState.menuFactory.showInterstitial(this,"upkeep act");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics2.trackName("view_boost");
    }

    // Adds one card per pass and schedules the next; the chain ends when the list
    // is empty and takeNextCard() throws.
    void loadNextCard() {
        // Each pass adds one card, then schedules the next. With three cards they appear at about
        // 100, 200 and 300 ms, and the fourth pass throws on the empty list. An exception at any
        // step for any card also ends the chain, so the cards after it are never shown.
        ThreadHelper.postDelayed(() -> {
            try {
                ViewBinder<CardViewHolder> watcher = takeNextCard();
                ViewGroup.MarginLayoutParams layoutParams = selvolix.smartalytics.app2.ViewFactory.createLinearLayoutParams(MATCH_PARENT, WRAP_CONTENT);
                int margin = AlertManager.getMarginSize();
                // Only the top and side margins are set, so the gap between cards comes from each
                // card's top margin.
                layoutParams.topMargin = margin;
                layoutParams.rightMargin = margin;
                layoutParams.leftMargin = margin;
                CardViewHolder holder = watcher.createHolder();
                holder.setAction(watcher.getLabel(56481), makeCardTask(holder, watcher));
                List texts = holder.findChildrenOfType(TextView.class);
                // The same theme is applied to every TextView in the card and to every layer of
                // its action button.
                BaseStyle tehme = ThemeRegistry.getTheme("upkeep_TextTheme");
                tehme.applyAll(texts.toArray());
                tehme.applyAll(holder.actionButton.getLayers().toArray());
                cardContainer.addView(holder.getView(), layoutParams);
                holder.actionRow.getPaint().setTypeface(AppTheme.getRegularTypeface());
                holder.actionRow.getPaint().setColor(Color.WHITE);
                // The next card is scheduled only after this one has been added, so cards keep the
                // order of the list.
                loadNextCard();
            } catch (Throwable t) {
                Logger2.logObjects("@ua card init exc: ", t);
            }
        }, CARD_LOAD_DELAY);
    }

    ViewBinder<CardViewHolder> takeNextCard() {
        // remove(0) on an empty list throws IndexOutOfBoundsException, and loadNextCard relies on
        // that to stop.
        return pendingCards.remove(0);
    }

    Runnable makeCardTask(CardViewHolder viewHolderCard, ViewBinder watchers) {
        // Nothing is bound when the card is built; each tap on the card's action submits a new
        // bind to the thread pool.
        return () -> ThreadHelper.executeOnThreadPool(() -> watchers.bind(viewHolderCard, overlayContainer));
    }
}
