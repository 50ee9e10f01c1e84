/*
 * Builds and runs the app's home dashboard: a scrolling column of a logo, a favorites summary
 * pager, an ad slot, a "Phone summary" header with share and bell buttons, a grid of topic tiles,
 * and a list of action, upgrade, phone-listing and insight cards. onCreate derives every size from
 * the screen, builds the views, then calls buildCards, which needs those sizes and views in place.
 * Cards go through addCard or addCardAt, which bind each model to its host view and give it the
 * shared width and margins. While the screen is resumed, refreshCards reschedules itself to
 * refresh the pager and maybe insert a survey card. Listing and favorites broadcasts, and each
 * resume, rerun the updaters of cards kept in pendingUpdates and the grid.
 */
package selvolix.smartalytics.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.adapters.CachedViewAdapter;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.FullTestCard;
import selvolix.smartalytics.grid.FavoritesGridView;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.theme2.ThemeEditorScreen;
import selvolix.smartalytics.ui.evaluation.EvalCards;
import selvolix.smartalytics.card.ChatWelcomeCardFactory;
import selvolix.smartalytics.favorites.FavoritesPanel;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.chat.activity.ChatActivity;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.eval.activity.DeviceStatusActivity;
import selvolix.smartalytics.eval.activity.KpiHistoryActivity;
import selvolix.smartalytics.eval.activity.LiveParamFeedActivity;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.cards.InsightLoader;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.cards.SamplingManager;
import selvolix.smartalytics.evaluation.view.EvalUiController;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.evaluation.listener.EvalEventListener;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.market.activity.DeviceSelectActivity;
import selvolix.smartalytics.support.activity.SupportActivity;
import selvolix.smartalytics.ui.activity.DrawerActivity;
import selvolix.smartalytics.ui.view.CardHolder;
import selvolix.smartalytics.upkeep.activity.AudioSplasherActivity;
import selvolix.smartalytics.upkeep.activity.PixelTwinkleActivity;

import io.selvolix.zinny.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ReamActivity extends DrawerActivity implements EvalEventListener.EvalCallback, View.OnScrollChangeListener, FavoritesPanel.PanelHost {

    /**
     * Scroll view wrapping cardContainer; the summary grid is told it is the parent group, and its
     * scroll changes drive the bottom-reached tracking.
     */
    public CardHolder scrollView;
    /**
     * Favorites pager built by createSummaryPager; its grid's edit mode is what the back button
     * exits first.
     */
    public FavoritesPanel summaryPager;
    public FavoritesGridView gridHolder;
    /**
     * Vertical column inside scrollView that receives every card; addCardAt indexes into it.
     */
    public ViewGroup cardContainer;
    public ViewGroup adContainer;
    // key 2543 holds the phones card and its host, refreshed on resume and when listings arrive
    public Map<Integer, Pair<BaseItem, TileContainer>> pendingUpdates;
    /**
     * Sizes in pixels, set in onCreate from the screen size before any view is built. With a
     * 1080x2280 screen: sidePadding 32, contentWidth 1048, verticalGap 32, summaryHeight 237,
     * cardHeight and tileHeight 285, headerHeight 190.
     */
    public int sidePadding, horizontalGap, verticalGap, summaryHeight, cardHeight, headerHeight, contentWidth, tileHeight;
    public CachedViewAdapter<BaseItem<Pair<Integer, Integer>>> gridAdapter;
    private ImageView bellIcon;
    public View logoView;
    public View summaryGroup;
    /**
     * Written on pause and resume and read by refreshCards to decide whether to post the next
     * refresh.
     */
    public volatile boolean resumed;
    /**
     * Static, so the survey delay in maybeShowSurvey is measured from the most recent resume of
     * any instance.
     */
    private static long lastResumeTime;
    /**
     * Holds the overall status card model, and the next field its host, so onResume can rerun its
     * updater.
     */
    BaseItem surveyCardHolder;
    TileContainer surveyViewHolder;
    /**
     * Child index recorded just before the overall status card is added; the survey card is
     * inserted there, above that card.
     */
    private int insertIndex;
    private BaseItem surveyCard;
    /**
     * True while the scroll is at least two screen heights down, so the bottom event is tracked
     * once per visit.
     */
    private boolean atBottom;

    @Override
    public void onBackPressed() {
        // While the summary grid is being edited, back only leaves edit mode instead of closing
        // the screen.
        if (summaryPager.getGrid().isEditMode()) {
            summaryPager.exitEditMode();
        }
        else super.onBackPressed();
    }

    /**
     * Runs once per resume and then every SamplingManager.timeoutMillis; once onPause clears
     * resumed, the next run posts nothing and the chain ends.
     */
    void refreshCards() {
        summaryPager.refreshVisible();
        maybeShowSurvey();
        if (resumed) ThreadHelper.postDelayed(this::refreshCards, SamplingManager.timeoutMillis);
    }

    /**
     * Adds the survey card at most once per activity: only if none exists yet, more than
     * EvalCards.cacheDurationMs has passed since the last resume, and the review flag has no
     * value.
     */
    void maybeShowSurvey() {
        long timeSinceResume = SystemClock.elapsedRealtime()-lastResumeTime;
        if (surveyCard != null || timeSinceResume <= EvalCards.cacheDurationMs || EvalCards.reviewCardFlag.getValue() != null) return;
        Analytics2.trackName("app_act_display_survey_card");
        surveyCard = EvalCards.modelCard(contentWidth, cardHeight, AppTheme.getCardDrawable());
        // Inserting at insertIndex pushes the overall status card and everything after it down one
        // slot.
        addCardAt(insertIndex, surveyCard);
    }

    /**
     * Logo spans the screen width with height from the drawable's aspect ratio; a 600x200 drawable
     * gives ratio 3, so on a 1080 screen the view is 1080x360. Tapping it refreshes the summary
     * pager.
     */
    View createLogo() {
        Drawable drawable = UiUtils.getDrawable2(R.drawable.logo);
        double aspectRatio = drawable.getIntrinsicWidth() * 1.0 / drawable.getIntrinsicHeight();
        int rw = screenWidth, rh = ObjectUtils.round(rw / aspectRatio);

        return ViewFactory.imageView(LayoutParamsFactory.absLayoutParams(rw, rh), drawable,
                ImageView.ScaleType.CENTER_INSIDE, ViewProps.viewAction(v -> summaryPager.refreshVisible()));
    }

    void updateBellIcon() {
        // Alert bell when the device status is new, plain status bell otherwise; same choice as in
        // onCreate.
        @DrawableRes int id = DeviceStatusController.isStatusNew() ? R.drawable.ic_bell_alert_v : R.drawable.ic_bell_status_v;
        bellIcon.setImageDrawable(UiUtils.getDrawable2(id));
    }

    void buildCards() {
        // Creates the two-column pager, stores it, and asks for the permissions its selected
        // favorites need, with request code 1.
        PermissionUtils.requestPermissions(this, 1, (summaryPager = createSummaryPager(2)).getSelectedIds());
        summaryPager.getGrid().setParentGroup(scrollView);

        adContainer = ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, sidePadding, 0),
                ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_default)), ViewProps.background(AppTheme.getCardDrawable()));
        if (InAppStore.isActiveSubscriber()) adContainer.addView(GoogleAdsHelper.createNativeAdView("ca-app-pub-0000000000000000/0000000000"));

        // Fixed top section, in order: logo, summary pager, ad slot, header row, topic grid; every
        // card added later lands after these.
        for (View child : ObjectUtils.newVector(logoView, summaryPager.getView(), adContainer, summaryGroup, gridHolder.getView())) cardContainer.addView(child);

        // The status is fetched on the thread pool. View updates and the activity start are posted
        // back to the main thread.
        bellIcon.setOnClickListener(v -> ThreadHelper.executeOnThreadPool(() -> {
            String status = DeviceStatusController.getStatus();
            ThreadHelper.runOnMainThread(() -> updateBellIcon()); Logger2.logObjects("@ream got phone status ", status);
            // A non-empty status opens the status screen with title, text and tracking key;
            // otherwise a toast is shown and the status alarm is scheduled again.
            if (status != null && !status.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("titleExtra", UiUtils.getString2(R.string.header_phone_status));
                args.putString("contentExtra", status);
                args.putString("eventKey", "Click_PS_notification_icon");
                ThreadHelper.runOnMainThread(() -> startActivityWith(DeviceStatusActivity.class, args, 0, false));
            }
            else { ThreadHelper.runOnMainThread(() -> showToast("status not available")); DeviceStatusController.scheduleAlarm(); }
        }));

        addCard(KpiCards.createTitledCard("Action center", headerHeight));

        // Count taken before the status card is added, so it is the status card's own index.
        insertIndex = cardContainer.getChildCount();
        Drawable bk = AppTheme.getCardDrawable();
        // Clicking the overall status card opens the full-test overlay through onPhoneCheckClick.
        surveyCardHolder = EvalCards.overallStatusCard(contentWidth, cardHeight, bk, this::onPhoneCheckClick);
        surveyViewHolder = addCard(surveyCardHolder);

        addCard(KpiCards.createBoostCard(contentWidth, cardHeight, bk));

        addCard(KpiCards.createStyledIconCard("Screen fixer", "Burned screen or “ghosting” icons? Run this sequence and check if you can fix it.",
                UiUtils.getDrawable2(R.drawable.ic_screen_fix_v), null, bk,
                contentWidth, cardHeight, v -> navigateTo(PixelTwinkleActivity.class, false)));
        addCard(KpiCards.createStyledIconCard("Speaker cleaner","Blast the water out of your speaker.",
                UiUtils.getDrawable2(R.drawable.ic_speaker_cleaner_v), null, bk,
                contentWidth, cardHeight, v -> navigateTo(AudioSplasherActivity.class, false)));
        addCard(KpiCards.createStyledIconCard(UiUtils.getString2(R.string.survey_title), UiUtils.getString2(R.string.surveys_overlay_description),
                UiUtils.getDrawable2(R.drawable.ic_surveys_card_v), null, bk,
                contentWidth, cardHeight, v -> navigateTo(SurveyActivity.class, false)));
        addCard(KpiCards.createStyledIconCard(UiUtils.getString2(R.string.support_title), "Help & get help with your phone",
                UiUtils.getDrawable2(R.drawable.ic_family_support_v), null, bk,
                contentWidth, cardHeight, v -> navigateTo(SupportActivity.class, false)));
        // Chat card is twice the normal height and spans the content width.
        BaseItem chatCard = new BaseItem<>(-1, cardHeight * 2, new ChatWelcomeCardFactory(), v -> navigateTo(ChatActivity.class, false));
        chatCard.setWidth(contentWidth);
        addCard(chatCard);

        addCard(KpiCards.createTitledCard(UiUtils.getString2(R.string.header_upgrade), headerHeight));
        addCard(KpiCards.loadScoreCard(contentWidth, cardHeight));

        Intent intent = new Intent(this, DeviceSelectActivity.class);
        intent.putExtra("stepIndexExtra", 1);
        // The supplier reports how many lineups the selector holds; a click opens device selection
        // at step index 1 only when listings exist, else it shows the no-devices toast.
        BaseItem phonesCard = KpiCards.createPhonesCard(contentWidth, cardHeight, () -> DeviceSelector.getLineups().size(), v -> {
            if (DeviceSelector.getListings().size() != 0) startActivitySafely(this, intent);
            else showToast(UiUtils.getString2(R.string.no_devices));
        });
        TileContainer ph = addCard(phonesCard);
        // Stored so onResume and onListingsRetrieved can rerun this card's updater once listings
        // change.
        pendingUpdates.put(2543, new Pair<>(phonesCard, ph));

        // The callback appends the insight header and cards after everything added above.
        InsightLoader.loadInsights(null, this::addInsightCards);
    }

    /**
     * Theme editor overlay pinned to the top edge, full width and wrapped height; only reachable
     * from the beta palette button.
     */
    void openThemePicker() {
        ThemeEditorScreen drawerView = new ThemeEditorScreen(null, ReamActivity.class);
        RelativeLayout.LayoutParams lp = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, 0);
        ViewFactory.applyProperty(lp, p -> p.addRule(RelativeLayout.ALIGN_PARENT_TOP));
        showOverlay(drawerView, (ViewGroup.LayoutParams) lp);
    }

    /**
     * Collects the descriptor of every registered evaluation card flagged runInSequence, in
     * registry order, and force-runs them as one sequence.
     */
    void runAllTests() {
        List<EvaluationDescriptor> runSequence = new ArrayList<>();
        Analytics2.trackName("click_run_all_test");
        for (EvalItem item : EvaluationRegistry.getCards()) {
            EvaluationDescriptor descriptor = item.getDescriptor();
            if (descriptor.runInSequence)
                runSequence.add(descriptor);
        }

        EvalUiController evalUiController = EvalManager.createPresenter(this);
        EvalManager.saveSequenceDuration(EvalManager.defaultDelay);
        // Once the presenter is ready it gets the title, description and progress animation as
        // key-value messages.
        evalUiController.setReadyCallback(() -> {
            evalUiController.accept(new KeyValue("prsTitle", UiUtils.getString2(R.string.eval_full_dialog_title)));
            evalUiController.accept(new KeyValue("prsDescription", UiUtils.getString2(R.string.eval_full_dialog_text)));
            evalUiController.accept(new KeyValue("prsProgressShow", "ani_eval_card_progress.json"));
            selvolix.smartalytics.app2.ViewFactory.createLayoutParams(-1, UiUtils.getDimensionPixelSize2(R.dimen.dashboard_progress_size));
        });

        EvalManager.forceExecute(runSequence);

        Analytics2.trackName("click_run_all_test");
    }

    /**
     * Adds the insights header, then one styled card per article, stopping after at most three
     * articles.
     */
    void addInsightCards(List<InsightArticle> articles) {
        addCard(KpiCards.createTitledCard(UiUtils.getString2(R.string.header_insights), headerHeight));

        int count = 0;
        for (InsightArticle article : articles) {
            Logger2.logObjects("@ream insight pos ", article.getPosition(), " ", article.getTitle());
            try {
                Bundle args = new Bundle();

                // Part of the destination after its slash becomes the card key passed to the
                // history screen; scroll target is empty.
                final String key = Parsers.extractAfterSlash(article.getDestination()), scrollTo = "";
                args.putString("cardKeyExtra", key); args.putString("scrollToExtra", scrollTo);

                Paint cardPaint = new Paint();
                cardPaint.setColor(AppTheme.getCardBkColor());
                // Rounded background with corner radius cardHeight/8, e.g. 35 px for a 285 px
                // card.
                Drawable bk = selvolix.smartalytics.app2.ViewFactory.createRoundRectDrawable(contentWidth, cardHeight, cardHeight/8, cardPaint);

                // The uppercased destination is matched against the icon map keys; the first key
                // it contains picks the icon resource, and 0 stays if none matches.
                String kup = ObjectUtils.callOrDefaultLogged(() -> article.getDestination().toUpperCase(), "");
                Integer h = 0;
                for (Map.Entry<String, Integer> entry : InsightLoader.getIconMap().entrySet())
                    if (kup.contains(entry.getKey())) { h = entry.getValue(); break; }
                final Integer r2 = h;
                // Falls back to the chart line icon when loading r2 fails.
                Drawable defIcon = ObjectUtils.callOrDefault(() -> UiUtils.getDrawable2(r2), UiUtils.getDrawable2(R.drawable.ic_chart_line_v));
                addCard(KpiCards.createStyledIconCard(article.getTitle(), article.getSummary(), defIcon, null, bk,
                        contentWidth, cardHeight,
                        v -> { startActivityWith(KpiHistoryActivity.class, args, 0, false); Analytics2.trackName("click_insights"); }));
            }
            catch (Throwable fault) {
                Logger2.logObjects("@ream bad insight: ", fault);
            }

            // Checked after each article, counting failed ones: the third pass sees 2 and breaks,
            // so at most three articles are handled.
            if (count++ >= 2) break;
        }
    }

    @Override
    public void onItemProgress(String itemId, boolean found) { }

    /**
     * The host width used by the pager is the full screen width.
     */
    @Override
    public int getWidth() {
        return screenWidth;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-run flag is read before it is cleared; it decides the status alarm below.
        boolean firstRun = Session.isEnabled();
        Session.setEnabled(false);
        // Created before buildCards puts the phones card entry into it.
        pendingUpdates = new HashMap<>();
        DeviceProperties.initProperties();
        // Starts fetching device listings; the retrieval broadcast registered below lands in
        // onListingsRetrieved.
        DeviceSelector.requestListings((List) null);

        registerReceiver2(new GenericAction("devSel_EvtListingsRetrieved", null), this::onListingsRetrieved);
        registerReceiver2(new GenericAction("favUpdate", null), this::onFavoritesUpdated);
        registerReceiver2(new EvaluationExtras(), new EvalEventListener(this, this));
        EvalManager.buildEvalSets();

        EvalCards.initCards();

        // Integer math: with 1080 wide, 3% gives 32 padding, content 1048, vertical gap 32 and
        // summary height 237 (11880/50 truncated).
        sidePadding = screenWidth * 3 / 100;
        int halfPadding = ObjectUtils.floor(sidePadding * 0.5);
        int innerPadding = sidePadding/2;
        horizontalGap = sidePadding;
        // Cards get contentWidth minus sidePadding with sidePadding on each side, which adds up to
        // exactly the screen width.
        contentWidth = screenWidth - sidePadding;
        verticalGap = screenWidth / 33;
        summaryHeight = screenWidth * 11 / 50;
        // One eighth of the screen height, e.g. 285 on 2280; headers are two thirds of that, 190.
        tileHeight = cardHeight = screenHeight / 8;
        headerHeight = tileHeight * 2 / 3;

        int iconWidth = screenWidth / 17;

        logoView = createLogo();

        // Must follow the size setup, since the grid's tile and total sizes come from these
        // fields.
        gridHolder = createCardGrid(2);

        @DrawableRes int bellIconId =  DeviceStatusController.isStatusNew() ? R.drawable.ic_bell_alert_v : R.drawable.ic_bell_status_v;

        // ids 124149 (share icon), 135281 (bell group) and 143890 (bell icon) anchor the relative rules below
        RelativeLayout.LayoutParams shareParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, sidePadding, 0);
        ViewFactory.applyProperty(shareParams, p -> { p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); p.addRule(RelativeLayout.CENTER_VERTICAL); });
        RelativeLayout.LayoutParams bellGroupParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, sidePadding, 0, 0, 0);
        ViewFactory.applyProperty(bellGroupParams, p -> { p.addRule(RelativeLayout.LEFT_OF, 124149); p.addRule(RelativeLayout.CENTER_VERTICAL); });
        RelativeLayout.LayoutParams bellParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny));
        ViewFactory.applyProperty(bellParams, p -> {

        });
        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(titleParams, p -> { p.addRule(RelativeLayout.ALIGN_PARENT_LEFT); p.addRule(RelativeLayout.LEFT_OF, 135281); p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); });

        summaryGroup = ViewFactory.relativeLayout(
                ViewFactory.imageView(shareParams,
                        ViewProps.withId(124149), UiUtils.getDrawable2(R.drawable.ic_share_blue_n_black_v), ViewProps.viewAction(v -> navigateTo(LiveParamFeedActivity.class, false))),
                ViewFactory.relativeLayout(
                    ViewProps.withId(135281),
                    bellGroupParams,
                    bellIcon = ViewFactory.imageView(ViewProps.withId(143890), bellParams, UiUtils.getDrawable2(bellIconId))
                ),
                ViewFactory.textView(titleParams,
                        "Phone summary", ViewProps.padding(sidePadding, sidePadding, sidePadding, halfPadding), AppTheme.textColor(), ViewProps.textSize(22.0f),
                        ViewProps.textGravity(Gravity.BOTTOM), FontCache.boldTypeface()));

        ViewGroup innerGrp = ViewFactory.verticalLinearLayout(LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The vertical group is both the scroll content and the card column that addCard fills.
        scrollView = ViewFactory.customView(LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT), innerGrp);
        cardContainer = innerGrp;
        RelativeLayout.LayoutParams menuParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(R.dimen.margin_large));
        ViewFactory.applyProperty(menuParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP); p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        });
        // Root layout stacks the scroll view under a round menu button in the top left that opens
        // the drawer.
        ViewGroup mainLayout = ViewFactory.relativeLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, MATCH_PARENT), scrollView,
                ViewFactory.imageView(menuParams,
                        UiUtils.getDrawable2(R.drawable.ic_menu_v), ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)),
                        ViewProps.viewAction(v -> navigationHelper.openDrawer()),
                        ViewProps.background(UiUtils.getDrawable2(R.drawable.ic_circle_gray))),
                ViewProps.backgroundColor(AppTheme.getScreenBkColor()));
        // Beta builds also get a yellow palette button at the top right that opens the theme
        // picker.
        if (Session.isBeta()) {
            RelativeLayout.LayoutParams paletteParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(R.dimen.margin_large));
            ViewFactory.applyProperty(paletteParams, p -> { p.addRule(RelativeLayout.ALIGN_PARENT_TOP); p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); });
            mainLayout.addView(ViewFactory.imageView(paletteParams, UiUtils.getDrawable2(R.drawable.ic_palette_v),
                    ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)), ViewProps.viewAction(v -> openThemePicker()), ViewProps.backgroundColor(Color.YELLOW)));
        }

        setContentWithView(mainLayout);

        // Runs after the content view is set and every view it adds children to exists.
        buildCards();

        setTopBarTitle("", R.drawable.ic_menu_v, 0);
        // The top bar is hidden; the floating menu button takes its place.
        topBar.getView().setVisibility(View.GONE);

        scrollView.setOnScrollChangeListener(this);

        if (firstRun) DeviceStatusController.scheduleAlarm();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics2.trackName("view_homescreen");
        // Reset on each resume, so the survey card waits a full cache period after every return to
        // this screen.
        lastResumeTime = SystemClock.elapsedRealtime();
        if (!InAppStore.isActiveSubscriber()) adContainer.setVisibility(View.GONE);
        // Starts a fresh refresh chain that stops when onPause clears the flag.
        resumed = true; refreshCards();
        for (Pair<BaseItem, TileContainer> pair : pendingUpdates.values())
            pair.first.runUpdater(pair.second, pair.first);
        try {
            // Every grid cell is rebuilt before the adapter is invalidated; a failure is logged
            // and the later updates still run.
            for (int i = 0; i < gridAdapter.getCount(); i++) gridAdapter.refreshView(i);
            gridAdapter.notifyDataSetInvalidated();
        }
        catch (Throwable throwable) { Logger2.logObjects("@rm summary update threw ", throwable); }
        try {
            if (surveyCardHolder != null && surveyViewHolder != null) surveyCardHolder.runUpdater(surveyViewHolder, surveyCardHolder);
        }
        catch (Throwable t) {}
        ThreadHelper.runSafely(() -> updateBellIcon(), Logger2::logObjects);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Integer division: on a 2280 high screen, scrollY 4560 or more gives 2 and counts as the
        // bottom; 4559 gives 1 and resets the flag.
        int proportion = scrollY / screenHeight;
        if (proportion >= 2) {
            if (!atBottom) { Analytics2.trackName("view_homescreen_bottom"); Logger2.logObjects("@ream E!"); }
            atBottom = true;
        }
        else atBottom = false;
    }

    /**
     * Reruns the phones card updater so its count reflects the new listings; if the entry is
     * missing, runSafely logs the failure.
     */
    void onListingsRetrieved(GenericAction e) {
        ThreadHelper.runSafely(() -> {
            Pair<BaseItem, TileContainer> pair = pendingUpdates.get(2543);
            pair.first.runUpdater(pair.second, pair.first);
        }, Logger2::logObjects);
    }

    @Override
    public void onResult(@Nullable String evident) { }

    /**
     * Tile width is (contentWidth - sidePadding - gaps) / 2; with two columns on a 1080 screen
     * that is (1048 - 32 - 32) / 2 = 492.
     */
    public FavoritesGridView createCardGrid(int numberOfColumns) {
        List cardModels = EvalCards.topicCards((contentWidth - sidePadding - (numberOfColumns - 1) * horizontalGap) / 2, tileHeight);
        gridAdapter = new CachedViewAdapter<>(this, cardModels, numberOfColumns);
        int rowCount = ObjectUtils.round(cardModels.size() * 1.0 / numberOfColumns);
        // Grid height fits all rows with gaps between them; six cards in two columns give 3 rows,
        // 3*285 + 2*32 = 919.
        int adaptiveHeight = tileHeight * rowCount + verticalGap*(rowCount-1);
        FavoritesGridView gridViewHolder = new FavoritesGridView(contentWidth, adaptiveHeight, numberOfColumns);
        GridView dashboardGrid = gridViewHolder.getView();
        dashboardGrid.setAdapter(gridAdapter); dashboardGrid.setHorizontalSpacing(horizontalGap);
        dashboardGrid.setVerticalSpacing(verticalGap); dashboardGrid.setPadding(sidePadding, 0, 0, 0);
        return gridViewHolder;
    }

    @Override
    public int getScrollTarget() {
        // Scrolling to the pager goes just past the logo, the first child of the card column.
        return logoView.getHeight();
    }

    @Override
    public CardHolder getScrollView() {
        return scrollView;
    }

    void onPhoneCheckClick(View v) {
        Analytics2.trackName("click_phone_check");
        // The overlay's confirm action runs runAllTests.
        FullTestCard activator = new FullTestCard(this::runAllTests);
        showOverlay(activator, null);
    }

    public FavoritesPanel createSummaryPager(int numberOfColumns) {
        // Summary card width with two columns on a 1080 screen: (1048 - 64 - 32) / 2 = 476, paired
        // with height 237 for the favorites network codes.
        int calcWidth = (contentWidth - ObjectUtils.floor(sidePadding * 2) - (numberOfColumns - 1) * horizontalGap) / 2;
        Logger2.logObjects("@ream summary card width ", calcWidth, " height ", summaryHeight, " hg ", horizontalGap, " vg ", verticalGap);
        Favorites.setNetworkCodes(calcWidth, summaryHeight); Favorites.loadFavorites(false);
        FavoritesPanel summaryPager = new FavoritesPanel(this, contentWidth, summaryHeight, numberOfColumns, verticalGap);
        summaryPager.enableWobble();
        summaryPager.getGrid().setVerticalSpacing(verticalGap);
        summaryPager.getView().setPadding(sidePadding, 0, 0, 0);
        return summaryPager;
    }

    @Nullable
    public TileContainer addCardAt(int index, BaseItem model) {
        TileContainer container = null;
        try {
            container = model.findHost();
            model.runUpdater(container, model);
            View cardView = container.getView();
            // If the view's params are not margin params, lp is null and the view keeps its own
            // size and margins.
            ViewGroup.MarginLayoutParams lp = ObjectUtils.callOrDefaultLogged(() -> (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(cardView), null);
            // Width is contentWidth - sidePadding, margins sidePadding each side and 11 sp at the
            // bottom, so 1016 + 32 + 32 fills a 1080 screen.
            if (lp != null) { lp.width = contentWidth - sidePadding; lp.leftMargin = lp.rightMargin = sidePadding; lp.bottomMargin = UiUtils.spToPx(11.0f); }
            cardContainer.addView(cardView, index);
        }
        catch (Throwable err) { Logger2.logObjects("@ream append threw ", err); }
        return container;
    }

    @Nullable
    public TileContainer addCard(BaseItem model) {
        TileContainer container = null;
        try {
            container = model.findHost();
            model.runUpdater(container, model);
            View cardView = container.getView();
            ViewGroup.MarginLayoutParams lp = ObjectUtils.callOrDefaultLogged(() -> (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(cardView), null);
            if (lp != null) { lp.width = contentWidth - sidePadding; lp.leftMargin = lp.rightMargin = sidePadding; lp.bottomMargin = UiUtils.spToPx(11.0f); }
            cardContainer.addView(cardView);
        }
        catch (Throwable err) { Logger2.logObjects("@ream append threw ", err); }
        return container;
    }

    void onFavoritesUpdated(GenericAction event) {
        // The pager exists only after buildCards, so an early favorites broadcast is ignored.
        if (summaryPager != null) summaryPager.refreshIfStale();
    }

    @Override
    public View getContentView() {
        return cardContainer;
    }

    @Override
    public int getEdgeMargin() {
        return sidePadding;
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
