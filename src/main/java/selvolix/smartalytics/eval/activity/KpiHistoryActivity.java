/*
 * Builds, entirely in code, the detail screen for one KPI card chosen by the "cardKeyExtra" intent
 * string. The screen has two summary tiles, a period chart, a favorite toggle, optional watcher
 * views, insight articles, recommendations and stories. onCreate reads the key first and computes
 * the width fields, and every later step depends on them. buildSummaryCards must run before the
 * chart is created, because ChartPeriodView receives the maxCard and maxValue it builds. Insights
 * and recommendations arrive through callbacks, and stories through a thread-pool fetch posted
 * back to the main thread; the stories and insights fillers hide their section when nothing
 * arrives. onStart reports an analytics view name derived from the card key.
 */
package selvolix.smartalytics.eval.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.eval.model.CardKeys;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.eval.model.net.Story;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.cards.InsightLoader;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.cards.RecommendationManager;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.charging.ChartPeriodView;
import selvolix.smartalytics.charging.PermissionPopup;
import selvolix.smartalytics.charging.RecommendationsCarousel;
import selvolix.smartalytics.charging.StoryCardView;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.upkeepui.cards.CardViewHolder;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.alerts.ViewBinder;

import java.util.List;

public class KpiHistoryActivity extends BaseActivity {

    /**
     * Persisted flag that gates the permission popup: onCreate shows the popup only while the
     * stored value is still null, and stores true first, so later visits skip it.
     */
    public static final PrefItem<Boolean> batteryOptimRequested = new PrefItem<>("batOptimReq_Pk", Boolean.class);

    /**
     * Width of the content column: screenWidth minus marginLarge on both sides; with screenWidth
     * 1080 and marginLarge 24 this is 1032, and halfWidth is 516.
     */
    int contentWidth;
    /**
     * Half of contentWidth, used to size the recommendations carousel and the story cards.
     */
    int halfWidth;
    int marginLarge;
    /**
     * Card key from the intent; null only when onCreate finished early, which is why onStart
     * checks it.
     */
    String cardKey;

    /**
     * The favorite icon and label are always refreshed together by refreshFavorite from the
     * current Favorites state.
     */
    ImageView favoriteIcon;
    TextView favoriteLabel;

    TextView historyTitle;
    ViewGroup rootLayout;
    ScrollView scrollView;
    ViewGroup contentLayout;
    ViewGroup summaryRow;
    ViewGroup chartRow;
    /**
     * Chart sized to the content width and a third of the screen height; it is given maxCard and
     * maxValue so it can drive the right-hand summary tile.
     */
    ChartPeriodView chartView;
    BaseItem summaryCard;
    DynamicItem maxCard;
    TileContainer maxValue;
    ViewGroup storiesContainer;
    ViewGroup insightsContainer;
    RecommendationsCarousel insightsAdapter;

    /**
     * Read by loadStories on a pool thread through ObjectUtils.callOrDefault with a null default,
     * and passed as the two arguments of EvalApiClient.getStories.
     */
    EditText firstInput;
    EditText secondInput;

    // SETUP
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is required: without it no view is built and the activity closes right away.
        cardKey = getIntent().getStringExtra("cardKeyExtra");
        if (cardKey == null) {
            finish();
            return;
        }

        marginLarge = UiUtils.getDimensionPixelSize(Dimens.margin_large);
        int marginXLarge = UiUtils.getDimensionPixelSize(Dimens.margin_xlarge);
        UiUtils.getDimensionPixelSize(Dimens.margin_medium);

        // Same value as the chart width passed below; the two must stay in step so the chart
        // matches the content column.
        contentWidth = screenWidth - 2 * marginLarge;
        halfWidth = contentWidth / 2;

        // Must run before the chart is constructed, because it assigns maxCard and maxValue, which
        // the chart constructor receives.
        buildSummaryCards();

        // CHART CARD
        chartView = new ChartPeriodView(cardKey, screenWidth - 2 * marginLarge, screenHeight / 3, screenWidth / 5, maxCard, maxValue);

        //STORIES AND INSIGHTS
        String noDataText = DeviceMonitorService.isOnline() ?
                UiUtils.getString(StringRes2.graph_no_data) : UiUtils.getString(StringRes2.error_no_internet);

        // Created here so it can be placed in the view tree now and filled later by addWatchers.
        LinearLayout watchersLayout = ViewFactory.verticalLinearLayout(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT));

        insightsAdapter = new RecommendationsCarousel(halfWidth);

        // Centers the no-data message in the same RelativeLayout as the chart view; the chart is
        // added after the message, so RelativeLayout draws it on top.
        RelativeLayout.LayoutParams noDataParams = LayoutParamsFactory.relativeParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.configure(noDataParams, props -> props.addRule(RelativeLayout.CENTER_IN_PARENT));

        // Pins the favorite icon to the right edge of the favorite button.
        RelativeLayout.LayoutParams iconParams = LayoutParamsFactory.relativeParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.configure(iconParams, props -> props.addRule(RelativeLayout.ALIGN_PARENT_RIGHT));

        // the label sits left of the icon, referenced by the icon's id
        RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeParams(WRAP_CONTENT, WRAP_CONTENT);
        // The id 13251 here must equal the ViewProps.withId value given to favoriteIcon below; if
        // they differ, the label loses its placement beside the icon.
        ViewFactory.configure(labelParams, props -> {
            props.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            props.addRule(RelativeLayout.CENTER_VERTICAL);
            props.addRule(RelativeLayout.LEFT_OF, 13251);
        });

        // The nested calls assign scrollView, contentLayout, chartRow, historyTitle, favoriteIcon,
        // favoriteLabel, insightsContainer and storiesContainer as arguments are evaluated, so all
        // are set before setContentLayout runs. The children of contentLayout are stacked top to
        // bottom in the order listed. The insights and stories containers start with only a header
        // at index 0, which showStories relies on when clearing.
        rootLayout = ViewFactory.relativeLayout(
                LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, MATCH_PARENT),
                scrollView = ViewFactory.scrollView(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT),
                        contentLayout = ViewFactory.verticalLinearLayout(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT),
                                ViewProps.padding(marginXLarge, 0, marginXLarge, marginXLarge),
                                summaryRow,
                                chartRow = ViewFactory.relativeLayout(
                                        LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, marginLarge, 0, 0),
                                        ViewProps.backgroundColor(AppTheme.chartBackground())),
                                historyTitle = ViewFactory.textView(
                                        LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, marginXLarge, 0, 0),
                                        Formats.formatWithDefaultLocale(
                                                UiUtils.getString(StringRes2.history_template), new Object[]{CardKeys.getText(cardKey)}),
                                        ViewProps.textSize(20f),
                                        ViewProps.textColor(AppTheme.textColor()),
                                        ViewProps.gravity(Gravity.LEFT | Gravity.BOTTOM),
                                        FontCache.getBoldTypeface()
                                ),
                                ViewFactory.relativeLayout(LayoutParamsFactory.params(WRAP_CONTENT, WRAP_CONTENT),
                                        ViewFactory.textView(noDataParams,
                                                noDataText, ViewProps.textSize(16f), ViewProps.textColor(AppTheme.textColor()),
                                                AppTheme.bodyFont()),
                                        chartView.getView()),
                                ViewFactory.relativeLayout(
                                        LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, UiUtils.getDimensionPixelSize(Dimens.margin_large), 0, 0),
                                        favoriteIcon = ViewFactory.imageView(ViewProps.withId(13251),
                                                iconParams,
                                                ImageView.ScaleType.CENTER_INSIDE, UiUtils.getDrawable(getFavoriteIconRes())),
                                        favoriteLabel = ViewFactory.textView(labelParams,
                                                getFavoriteLabel(), ViewProps.textColor(AppTheme.textColor()), ViewProps.textSize(16f),
                                                AppTheme.bodyFont()),
                                        ViewProps.padding(UiUtils.getDimensionPixelSize(Dimens.margin_medium)),
                                        ViewProps.background(UiUtils.getDrawable(DrawableRes2.bk_rect_rounded4_blue)),
                                        ViewProps.onClick(view -> toggleFavorite())
                                ),
                                watchersLayout,
                                insightsContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT),
                                        ViewFactory.textView(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT), UiUtils.getString(StringRes2.header_insights),
                                                AppTheme.textColor(), ViewProps.textSize(18f),
                                                ViewProps.padding(UiUtils.getDimensionPixelSize(Dimens.margin_large)),
                                                AppTheme.headerFont())),
                                insightsAdapter.getView(),
                                storiesContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT),
                                        ViewFactory.textView(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT),
                                                ViewProps.padding(0, UiUtils.getDimensionPixelSize(Dimens.margin_large)),
                                                UiUtils.getString(StringRes2.header_learn_more),
                                                ViewProps.textColor(AppTheme.textColor()),
                                                ViewProps.textSize(18f), ViewProps.gravity(Gravity.LEFT),
                                                AppTheme.headerFont()))
                        )
                ),
                ViewProps.backgroundColor(AppTheme.screenBackground()));
        // Installs the finished tree; the later steps that add views (ad banner, watchers, loaded
        // content) target containers that are already attached.
        setContentLayout(rootLayout);

        navigator.selectSection("Vitals");
        // The top bar shows the card's display text and a back arrow that finishes the activity.
        setTopBarTitle(CardKeys.getText(cardKey), DrawableRes2.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(view -> finish());

        // chartRow holds nothing but its background and margin; the banner is added into it only
        // when this check passes.
        if (InAppStore.isActiveSubscriber()) {
            addAdView(chartRow, LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT));
        }

        // The lookup failure is logged and turned into null, so a missing or failing watcher
        // mapping simply adds no watchers; the whole string is handed to addWatchers as one
        // watcher name.
        String watcherIds = ObjectUtils.callOrDefaultLogged(() -> CardKeys.cardWatcherIds.get(cardKey), null);
        if (watcherIds != null) {
            addWatchers(watchersLayout, watcherIds);
        }

        // content
        InsightLoader.loadInsights(cardKey, this::showInsights);
        // Content loads start only after the containers exist, because each callback adds views
        // into them.
        RecommendationManager.fetchRecommendations(cardKey, insightsAdapter::setRecommendations);
        loadStories();

        // Null means the popup was never shown; the flag is written before showOverlay so the
        // popup is not offered again on later visits.
        if (batteryOptimRequested.getValue() == null) {
            batteryOptimRequested.setValue(true);
            showOverlay(new PermissionPopup(screenWidth), null);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, not just the first, so each return to this screen is tracked again.
        super.onStart();
        if (cardKey != null) {
            trackWatcherView(cardKey);
        }
    }

    /**
     * The network call for stories runs on the thread pool, and the result is handed to the main
     * thread because showStories changes views.
     */
    void loadStories() {
        ThreadHelper.executeOnThreadPool(() -> {
            List<Story> stories = EvalApiClient.getStories(
                    ObjectUtils.callOrDefault(() -> firstInput.getText().toString(), null),
                    ObjectUtils.callOrDefault(() -> secondInput.getText().toString(), null)
            );

            ThreadHelper.runOnMainThread(() -> showStories(stories));
        });
    }

    /**
     * A non-empty list replaces any earlier stories, and only stories whose topicName equals
     * cardKey, ignoring case, are added. If none match, the header is left on its own. A null or
     * empty list hides the whole section, header included.
     */
    void showStories(List<Story> stories) {
        if (stories != null && !stories.isEmpty()) {
            // keep the header at index 0
            for (int i = storiesContainer.getChildCount() - 1; i > 0; i--) {
                // Removing from the highest index down keeps the lower indices from shifting while
                // the loop runs.
                storiesContainer.removeViewAt(i);
            }

            for (Story story : stories) {
                if (cardKey.equalsIgnoreCase(story.topicName)) {
                    StoryCardView view = new StoryCardView();
                    view.bindStory(story, contentWidth, halfWidth);
                    storiesContainer.addView(view.getView());
                }
            }
        } else {
            storiesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one card per article after the header; a null or empty list hides the whole insights
     * section.
     */
    void showInsights(List<InsightArticle> articles) {
        if (articles != null && !articles.isEmpty()) {
            for (InsightArticle article : articles) {
                StoryCardView view = new StoryCardView();
                view.bindArticle(article);
                insightsContainer.addView(view.getView());
            }

            // When launched with "scrollToExtra", waits 800 ms and then smooth-scrolls until the
            // top of the insights section reaches the top of the scroll view. getTop is read
            // inside the delayed task, after the new cards have had time to be laid out.
            if (getIntent().hasExtra("scrollToExtra")) {
                ThreadHelper.postDelayed(() -> {
                    int insights_top = insightsContainer.getTop();
                    Logger2.logObjects("@kph scrolling to ", insights_top);
                    scrollView.smoothScrollTo(0, insights_top);
                }, 800);
            }
        } else {
            insightsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads Favorites for both the icon and the label, so it reflects any change made by
     * toggleFavorite.
     */
    void refreshFavorite() {
        favoriteIcon.setImageDrawable(UiUtils.getDrawable(getFavoriteIconRes()));
        favoriteLabel.setText(getFavoriteLabel());
    }

    /**
     * Names with no registered watcher are skipped. Any throwable is logged and ends the loop, so
     * watchers after a failing one are not added. Each watcher view gets a top margin of
     * marginLarge.
     */
    private void addWatchers(ViewGroup container, String... watcherNames) {
        try {
            for (String watcherName : watcherNames) {
                ViewBinder<? extends CardViewHolder> watcher = AlertManager.getWatcher(watcherName);
                if (watcher != null) {
                    container.addView(watcher.createHolder().getView(),
                            LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0, marginLarge, 0, 0));
                }
            }
        } catch (Throwable throwable) {
            Logger2.logThrowable("@kphst addWatchers  threw", throwable);
        }
    }


    /**
     * Adds a banner through GoogleAdsHelper with the fixed ad unit id shown, using the given
     * layout params.
     */
    void addAdView(ViewGroup adParent, ViewGroup.LayoutParams layoutParams) {
        GoogleAdsHelper.addBanner(adParent, layoutParams, "ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * Each tile is 2/5 of screenWidth wide and screenWidth*11/5/10 high in integer steps; with
     * screenWidth 1080 that is 432 by 237, since 11880/5 = 2376 and 2376/10 = 237. Both tiles use
     * the same style, pinned left and right with the space between them left open.
     */
    void buildSummaryCards() {
        summaryRow = ViewFactory.relativeLayout(LayoutParamsFactory.params(MATCH_PARENT, WRAP_CONTENT));
        int summaryCardWidth = (screenWidth * 2 / 5);
        int summaryCardHeight = screenWidth * 11 / 5 / 10;

        // Metric card
        CardStyle summaryCardStyle = EvalThemes.createSizedCardTheme(summaryCardWidth, summaryCardHeight);
        // The left tile and the right tile are two separate card instances from KpiCards.getCard,
        // so relabeling the right one does not affect the left.
        summaryCard = KpiCards.getCard(cardKey, summaryCardStyle);
        summaryCard.refreshing = false;
        // The cast fixes which setClickListener overload receives the null.
        summaryCard.setClickListener((Consumer<View>) null);
        View summaryView = summaryCard.findHost().getView();
        RelativeLayout.LayoutParams summaryParams = LayoutParamsFactory.relativeParams(summaryCardWidth, summaryCardHeight);
        ViewFactory.configure(summaryParams, props -> props.addRule(RelativeLayout.ALIGN_PARENT_LEFT));
        summaryRow.addView(summaryView, summaryParams);

        BaseItem maxCardBase = KpiCards.getCard(cardKey, summaryCardStyle);
        maxCardBase.refreshing = false;
        maxCardBase.setClickListener((Consumer<View>) null);

        // Only a DynamicItem is kept as maxCard and gets the weekly-maximum label.
        if (maxCardBase instanceof DynamicItem) {
            maxCard = (DynamicItem) maxCardBase;
            // Max value
            maxCard.setLabel(UiUtils.getString(StringRes2.weekly_maximum));
        }
        // The host tile is both placed in the row and passed, as maxValue, to the chart built in
        // onCreate.
        maxValue = maxCard.findHost();
        View maxView = maxValue.getView();
        RelativeLayout.LayoutParams maxParams = LayoutParamsFactory.relativeParams(summaryCardWidth, summaryCardHeight);
        ViewFactory.configure(maxParams, props -> props.addRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        summaryRow.addView(maxView, maxParams);
    }


    // HELPERS
    int getFavoriteIconRes() {
        // Filled heart when this card is in Favorites, empty heart otherwise.
        return Favorites.contains(cardKey) ? DrawableRes2.ic_heart_v : DrawableRes2.ic_heart_empty_v;
    }

    String getFavoriteLabel() {
        // A full list takes priority: the full-list text is shown even when this card is already a
        // favorite; otherwise the text offers remove or add.
        return Favorites.isFull() ? UiUtils.getString(StringRes2.favorites_full_list) :
                (Favorites.contains(cardKey) ? UiUtils.getString(StringRes2.favorites_remove) : UiUtils.getString(StringRes2.favorites_add));
    }

    // ACTIONS
    void toggleFavorite() {
        // Removal is always allowed, even when the list is full; only adding is blocked by isFull.
        if (Favorites.contains(cardKey)) {
            Favorites.remove(cardKey);
        } else {
            if (Favorites.isFull()) {
                // A full list leaves Favorites unchanged and returns before persisting or
                // refreshing.
                showToast(UiUtils.getString(StringRes2.favorites_full));
                return;
            }

            // The added card is built with Favorites.getNetworkInfo() as its second argument, not
            // with the summary tile style.
            Favorites.add(KpiCards.getCard(cardKey, Favorites.getNetworkInfo()));
        }

        // Keys are saved after either change, and the icon and label are then updated to match.
        Favorites.persistKeys();
        refreshFavorite();
    }


    /**
     * Maps the card key, compared case-sensitively against the WatcherConst display strings, to
     * one of 15 analytics view names. A key that matches none tracks nothing. onStart passes only
     * a non-null key, which a String switch needs.
     */
    void trackWatcherView(String watcherName) {
        String key = null;

        switch (watcherName) {

            case WatcherConst.watcher_alerts_bat_level:
                key = "view_ps_bat_level";
                break;
            case WatcherConst.watcher_alerts_bat_autonomy:
                key = "view_ps_bat_autonomy";
                break;
            case WatcherConst.watcher_alerts_bat_temperature:
                key = "view_ps_bat_temperature";
                break;
            case WatcherConst.watcher_alerts_bat_voltage:
                key = "view_ps_bat_voltage";
                break;
            case WatcherConst.watcher_alerts_bat_capacity:
                key = "view_ps_bat_capacity";
                break;
            case WatcherConst.watcher_alerts_mem_free:
                key = "view_ps_mem_free";
                break;
            case WatcherConst.watcher_alerts_mem_load:
                key = "view_ps_mem_load";
                break;
            case WatcherConst.watcher_alerts_str_free:
                key = "view_ps_str_free";
                break;
            case WatcherConst.watcher_alerts_str_load:
                key = "view_ps_str_load";
                break;
            case WatcherConst.watcher_alerts_snd_ring:
                key = "view_ps_snd_ring";
                break;
            case WatcherConst.watcher_alerts_dsp_brightness:
                key = "view_ps_dsp_brightness";
                break;
            case WatcherConst.watcher_alerts_int_wifi_signal:
                key = "view_ps_int_wifi_signal";
                break;
            case WatcherConst.watcher_alerts_wifi_speed:
                key = "view_ps_wifi_speed";
                break;
            case WatcherConst.watcher_alerts_cell_signal:
                key = "view_ps_cell_signal";
                break;
            case WatcherConst.watcher_alerts_int_traffic:
                key = "view_ps_int_traffic";
                break;

        }

        // key stays null when no case matched.
        if (key != null) {
            Analytics2.trackName(key);
        }
    }
    
    /**
     * The exact strings the switch in trackWatcherView compares against; the private constructor
     * keeps the class from being instantiated.
     */
    private static class WatcherConst {

        static final String watcher_alerts_bat_capacity = "Remaining energy";
        static final String watcher_alerts_bat_voltage = "Battery voltage";
        static final String watcher_alerts_bat_temperature = "Battery temperature";
        static final String watcher_alerts_mem_free = "Free memory";
        static final String watcher_alerts_mem_load = "Memory load";
        static final String watcher_alerts_str_free = "Free storage";
        static final String watcher_alerts_str_load = "Storage load";
        static final String watcher_alerts_snd_ring = "Ring volume";
        static final String watcher_alerts_dsp_brightness = "Screen brightness";
        static final String watcher_alerts_int_wifi_signal = "Signal level";
        static final String watcher_alerts_wifi_speed = "Wifi speed";
        static final String watcher_alerts_cell_signal = "Cellular signal";
        static final String watcher_alerts_int_traffic = "Traffic";
        static final String watcher_alerts_bat_level = "Battery Level";
        static final String watcher_alerts_bat_autonomy = "Battery autonomy";
        private WatcherConst() {
        }

    }

}
