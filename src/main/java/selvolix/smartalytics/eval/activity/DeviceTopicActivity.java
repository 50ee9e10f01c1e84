/*
 * Shows one device topic, named by the "topicIdExtra" intent extra, as a screen of evaluation
 * cards. onCreate computes sizes from the screen width and builds the view tree. It also registers
 * an EvalEventListener whose callbacks (onResult, onItemProgress, onReadyChanged) are forwarded to
 * a DeviceTopicPresenter. onResume builds the topic and presenter on the first call, then
 * refreshes the cards. Through the Host getters, the presenter receives the containers and sizes
 * created here. onPause clears the presenter's ready state.
 */
package selvolix.smartalytics.eval.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.app.Strings;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.evaluation.listener.EvalEventListener;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.charging.InsightCardsView;
import selvolix.smartalytics.devicetopic.DeviceTopicPresenter;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.topic.DeviceTopic;
import selvolix.smartalytics.eval.model.topic.TopicsLot;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ads.AdUnitIds;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.CardHolder;

import java.util.Iterator;

/**
 * Shows one device topic named by the "topicIdExtra" intent extra. It also serves as the layout
 * host for the EvalEventListener and the DeviceTopicPresenter.
 */
public class DeviceTopicActivity extends BaseActivity implements EvalEventListener.EvalCallback, DeviceTopicPresenter.Host {
    /**
     * The sizes below are derived in onCreate from screenWidth and passed to TopicsLot,
     * InsightCardsView and the presenter.
     */
    public int cellWidth;
    public int halfCellWidth;
    public int margin;
    public int buttonWidth;
    private DeviceTopic topic;
    private DeviceTopicPresenter controller;
    private String topicId;
    /**
     * Last result id reported by onItemProgress; onResume passes it to updateUi. It stays null
     * until the first progress event.
     */
    private String lastResultId;
    public CardHolder scrollContainer;
    public LinearLayout contentLayout;
    public ViewGroup headerContainer;
    public ViewGroup bottomContainer;
    public InsightCardsView insightPanel;
    public FullyRoundedButton boostButton;
    ViewGroup adContainer;
    public TextView detailsLabel;
    public GridLayout grid;
    public TextView testAllButton;
    public ViewGroup footerContainer;
    public int contentWidth;

    // Builds the topic on first call, refreshes it afterwards.
    void setupTopic() {
        // topic is non-null after the first call, so later resumes only hand the existing topic to
        // the presenter again.
        if (topic == null) {
            // topic is assigned before the try block, so a failure inside it is swallowed and
            // later resumes still take the accept branch.
            DeviceTopic created = topic = TopicsLot.createTopic(topicId, contentWidth, cellWidth, halfCellWidth);
            try {
                // Requests, under request code 12134, the permissions named by the presenter's
                // detail keys.
                PermissionUtils.requestPermissions(this, 12134,
                        (controller = new DeviceTopicPresenter(this, created)).getDetailKeys());
                controller.render();
                String title = Formats.format(UiUtils.getString2(Strings.eval_start_set_template),
                        new Object[]{UiUtils.getString2(topic.nameStrId)});
                testAllButton.setText(title);
                if (topic.aiInsightSubject != null) {
                    // Example for contentWidth 1026 and halfCellWidth 249: width 923, second
                    // argument 68, third argument 498.
                    InsightCardsView panel = this.insightPanel = new InsightCardsView(topic.aiInsightSubject,
                            contentWidth * 9 / 10, contentWidth / 15, halfCellWidth * 2);
                    // Index 1 places the insight panel directly after the header container, before
                    // the boost button.
                    contentLayout.addView(panel.getView(), 1);
                    this.insightPanel.bindCardView(scrollContainer);
                }
            } catch (Throwable e) {}
        } else {
            controller.accept(topic);
        }
        // Tracked on every setupTopic call, so once per resume.
        Analytics2.trackName(topic.getEventId());
    }

    @Override
    public void onResult(String resultId) {
        Logger2.debug(new Object[]{"@devtp publish eval res ", resultId});
        // The card is updated for every result. The full refresh runs only when EvalManager
        // already holds a result for this id.
        controller.updateCard(resultId);
        if (EvalManager.getEvalResult(resultId) != null) {
            updateUi(resultId);
        }
    }

    void onTestAll(View view) {
        Analytics2.trackName(topic.getRunEvalsEventId());
        // One descriptor per eval item, in iteration order, submitted as a single batch.
        EvaluationDescriptor[] descriptors = new EvaluationDescriptor[topic.evalItems.size()];
        Iterator<EvalItem> iterator = topic.evalItems.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            descriptors[i] = iterator.next().getDescriptor();
            i++;
        }
        EvalManager.submitEvals(descriptors);
    }

    void updateUi(String resultId) {
        Logger2.debug(new Object[]{"@devtp updateUi"});
        // Posted to the main thread. Presenter errors are logged and shown as a toast instead of
        // propagating.
        ThreadHelper.runOnMainThread(() -> ThreadHelper.runSafely((ThrowingRunnable) () -> {
            controller.bind(topic);
            controller.updateAllCards(resultId);
        }, e -> {
            Logger2.logError("@topic update threw", e);
            showToast("caught " + e.toString());
        }));
    }

    @Override
    public ViewGroup getDetailsContainer() {
        return footerContainer;
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    @Override
    public FullyRoundedButton getBoostButton() {
        return boostButton;
    }

    @Override
    public GridLayout getGrid() {
        return grid;
    }

    @Override
    public ViewGroup getBottomRow() {
        return bottomContainer;
    }

    @Override
    public TextView getDetailsLabel() {
        return detailsLabel;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without a topic id the screen can't build anything, so it closes before any listener or
        // layout is set up.
        if ((topicId = getIntent().getStringExtra("topicIdExtra")) == null) {
            finish();
            return;
        }
        // Permission results for request code 719 are routed to EvalManager.
        registerHandler(EvalManager::handlePermissionResult, new int[]{719});
        registerReceiver2(new EvaluationExtras(), new EvalEventListener(this, this));
        int width = this.screenWidth;
        // Example for a 1080 px screen: gap 27, buttonW 666, buttonH 133, contentWidth 1026,
        // cellWidth 499, halfCellWidth 249.
        int gap = width / 40;
        margin = gap;
        int buttonW = width * 2 / 3 - gap * 2;
        int buttonH = buttonW / 5;
        // Two cells and one gap between them fill contentWidth, which is the screen width minus a
        // gap on each side.
        halfCellWidth = (cellWidth = ((contentWidth = width - gap * 2) - gap) / 2) / 2;
        buttonWidth = buttonW;
        int verticalGap = screenHeight / 40;
        FontCache.getTypeface("f_grotesk_regular.otf");
        Typeface semiBold = FontCache.getTypeface("f_grotesk_semibold.otf");
        FontCache.getTypeface("f_grotesk_bold.otf");
        ButtonStyle buttonStyle = new ButtonStyle(-1, -16776961);
        buttonStyle.setFilled(true);
        buttonStyle.setAttribute(TextStyle.textGravityKey, Integer.valueOf(17));
        buttonStyle.setAttribute(TextStyle.textTypefaceKey, AppTheme.getRegularTypeface());
        TextStyle headingStyle = new TextStyle(AppTheme.getTextColor(), 0,
                ObjectUtils.newHashMap(TextStyle.textTypefaceKey, semiBold,
                        TextStyle.textSizeKey, Float.valueOf(24.0F)));
        LinearLayout.LayoutParams gridParams;
        int buttonPadding = UiUtils.getDimensionPixelSize2(Dimens.margin_medium);
        setContentLayout(ViewFactory.verticalLinearLayout(new Object[]{
                LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                ViewProps.backgroundColor(AppTheme.getScreenBkColor()),
                scrollContainer = ViewFactory.customView(new Object[]{
                        LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                        contentLayout = ViewFactory.verticalLinearLayout(new Object[]{
                                LayoutParamsFactory.marginLayoutParams(-1, -2, 0, 0),
                                headerContainer = ViewFactory.relativeLayout(new Object[]{
                                        LayoutParamsFactory.marginLayoutParams(new int[]{-1, -2, margin, margin * 2})}),
                                boostButton = ViewFactory.fullyRoundedButton(LayoutParamsFactory.marginLayoutParams(buttonW, buttonH, 0, margin),
                                        UiUtils.getString2(Strings.feature_boost), buttonStyle),
                                adContainer = ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(-1, -2, margin, 0),
                                        ViewProps.background(AppTheme.getCardDrawable())),
                                detailsLabel = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-1, -2, margin, verticalGap * 7 / 10),
                                        UiUtils.getString2(Strings.more_details), headingStyle),
                                grid = ViewFactory.gridLayout(new Object[]{
                                        gridParams = LayoutParamsFactory.linearLayoutParams(new int[]{this.screenWidth - margin, -2, margin, 0, 0, 0}),
                                        ViewProps.columnCount(Integer.valueOf(2))}),
                                ViewFactory.textView(new Object[]{
                                        LayoutParamsFactory.marginLayoutParams(new int[]{-1, -2, margin, verticalGap, margin, verticalGap * 2 / 3}),
                                        UiUtils.getString2(Strings.tests),
                                        headingStyle}),
                                testAllButton = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(buttonW, buttonH),
                                        ViewProps.padding(buttonPadding * 2, buttonPadding),
                                        UiUtils.getString2(Strings.test_all), ViewProps.onClick(this::onTestAll),
                                        ViewProps.textColor(UiUtils.getColor(Colors.white)),
                                        ViewProps.textSize(Float.valueOf(UiUtils.getDimensionPixelSize2(Dimens.text_large))),
                                        ViewProps.textGravity(17), AppTheme.getRegularTypeface(),
                                        ViewProps.background(new RoundedRectDrawable(AppTheme.getActionColor()))),
                                footerContainer = ViewFactory.verticalLinearLayout(new Object[]{
                                        LayoutParamsFactory.marginLayoutParams(new int[]{-1, -2, margin, margin, margin, margin * 6})}),
                                bottomContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1, -2, margin, UiUtils.getDimensionPixelSize2(Dimens.margin_xlarge)))})})}));
        tracker.setScreen("Vitals");
        // Gravity 1 is CENTER_HORIZONTAL, so the fixed-width buttons are centered. Gravity 3
        // (LEFT) keeps the grid left-aligned within its margin.
        contentLayout.setGravity(1);
        gridParams.gravity = 3;
        // The title starts empty; the presenter can write status text into it through
        // getStatusText.
        setTopBarTitle("", Drawables.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(view1 -> finish());
        // Banner ads are added only for users without an active subscription.
        if (!InAppStore.isActiveSubscriber()) {
            GoogleAdsHelper.addBanner(adContainer, LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                    AdUnitIds.getAdUnitId("kad_banner"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on onResume having already created the presenter in setupTopic.
        controller.clearReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topicId == null) {
            finish();
            return;
        }
        setupTopic();
        // On the first resume lastResultId is still null.
        updateUi(lastResultId);
    }

    @Override
    public int getIconSize() {
        return halfCellWidth;
    }

    @Override
    public TextView getStatusText() {
        return topBar.getTitleView();
    }

    @Override
    public void onItemProgress(String resultId, boolean done) {
        controller.setCardProgress(resultId, done);
        lastResultId = resultId;
    }

    @Override
    public int getButtonWidth() {
        return buttonWidth;
    }

    @Override
    public int getMargin() {
        return margin;
    }

    @Override
    public ViewGroup getSpeedContainer() {
        // Returns the same view as getHeaderContainer.
        return headerContainer;
    }

    @Override
    public void onReadyChanged(boolean ready) {
        if (ready) {
            controller.setReady();
        } else {
            controller.clearReady();
        }
    }
}
