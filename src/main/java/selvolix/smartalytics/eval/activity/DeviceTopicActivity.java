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
import selvolix.smartalytics.app.event.EventSource;
import selvolix.smartalytics.app.view.binding.TopicBinder;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.app.view.panel.InsightPanel;
import selvolix.smartalytics.app.view.topic.TopicController;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.common.text.Templates;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.topic.DeviceTopic;
import selvolix.smartalytics.eval.model.topic.TopicsLot;
import selvolix.smartalytics.kit.Fonts;
import selvolix.smartalytics.kit.Res;
import selvolix.smartalytics.kit.RoundedBackground;
import selvolix.smartalytics.kit.account.Account;
import selvolix.smartalytics.kit.ads.Banners;
import selvolix.smartalytics.kit.config.RemoteConfig;
import selvolix.smartalytics.kit.layout.Attr;
import selvolix.smartalytics.kit.layout.Params;
import selvolix.smartalytics.kit.layout.Views;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.kit.style.Theme;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.ScrollContainer;

import java.util.Iterator;

/**
 * Shows one device topic named by the "topicIdExtra" intent extra. It also serves as the layout
 * host for TopicBinder and TopicController.
 */
public class DeviceTopicActivity extends BaseActivity implements TopicBinder.Host, TopicController.Host {
    /**
     * Pixel sizes, derived from the screen size in onCreate.
     */
    public int cellWidth;
    public int halfCellWidth;
    public int margin;
    public int buttonWidth;
    private DeviceTopic topic;
    private TopicController controller;
    private String topicId;
    /**
     * Last result id reported via onStatusChanged, replayed by onResume.
     */
    private String lastResultId;
    public ScrollContainer scrollContainer;
    public LinearLayout contentLayout;
    public ViewGroup headerContainer;
    public ViewGroup bottomContainer;
    public InsightPanel insightPanel;
    public FullyRoundedButton boostButton;
    ViewGroup adContainer;
    public TextView detailsLabel;
    public GridLayout grid;
    public TextView testAllButton;
    public ViewGroup footerContainer;
    public int contentWidth;

    // Builds the topic on first call, refreshes it afterwards.
    void setupTopic() {
        if (topic == null) {
            // The sizes come from onCreate, so this must not run before it. topic is set before
            // the try, so a failed build is not retried.
            DeviceTopic created = topic = TopicsLot.createTopic(topicId, contentWidth, cellWidth, halfCellWidth);
            try {
                // The permission request is issued with code 12134 before the controller builds
                // its views.
                PermissionUtils.requestPermissions(this, 12134,
                        (controller = new TopicController(this, created)).getRequiredPermissions());
                controller.build();
                String title = Templates.format(Res.string(Strings.eval_start_set_template),
                        new Object[]{Res.string(topic.nameStrId)});
                testAllButton.setText(title);
                // The insight panel goes in at index 1, right after headerContainer. For
                // contentWidth 1026 it gets 923 wide with a 68 inset; the last argument is 2 ×
                // halfCellWidth.
                if (topic.aiInsightSubject != null) {
                    InsightPanel panel = this.insightPanel = new InsightPanel(topic.aiInsightSubject,
                            contentWidth * 9 / 10, contentWidth / 15, halfCellWidth * 2);
                    contentLayout.addView(panel.getView(), 1);
                    this.insightPanel.attach(scrollContainer);
                }
            } catch (Throwable e) {}
        } else {
            controller.refresh();
        }
        // Logged on every call, so once per resume, not only on first build.
        Analytics2.trackName(topic.getEventId());
    }

    @Override
    public void onResultPublished(String resultId) {
        Logger2.debug(new Object[]{"@devtp publish eval res ", resultId});
        // The controller hears of every result. The UI is rebound only when EvalManager holds a
        // result for that id.
        controller.onResult(resultId);
        if (EvalManager.getResult(resultId) != null) {
            updateUi(resultId);
        }
    }

    /**
     * Runs every evaluation item of the topic as one batch, in evalItems order.
     */
    void onTestAll(View view) {
        Analytics2.trackName(topic.getRunEvalsEventId());
        EvaluationDescriptor[] descriptors = new EvaluationDescriptor[topic.evalItems.size()];
        Iterator<EvalItem> iterator = topic.evalItems.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            descriptors[i] = iterator.next().getDescriptor();
            i++;
        }
        EvalManager.runEvaluations(descriptors);
    }

    void updateUi(String resultId) {
        Logger2.debug(new Object[]{"@devtp updateUi"});
        // Binding runs on the UI thread. Errors are logged and shown as a message instead of
        // propagating.
        ThreadHelper.runOnMainThread(() -> ThreadHelper.runSafely((ThrowingRunnable) () -> {
            controller.bindTopic(topic);
            controller.showResult(resultId);
        }, e -> {
            Logger2.logError("@topic update threw", e);
            showMessage("caught " + e.toString());
        }));
    }

    @Override
    public ViewGroup getFooterContainer() {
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
    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    @Override
    public TextView getDetailsLabel() {
        return detailsLabel;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without a topic id there is nothing to show, so the activity closes. onResume repeats
        // the check.
        if ((topicId = getIntent().getStringExtra("topicIdExtra")) == null) {
            finish();
            return;
        }
        // Messages with code 719 go to EvalManager, as in EvalUiActivity.
        registerHandler(EvalManager::handleMessage, new int[]{719});
        bind(new EventSource(), new TopicBinder(this, this));
        // Example for width 1080: gap 27, contentWidth 1026, cellWidth (1026−27)/2 = 499,
        // halfCellWidth 249, buttonW 720−54 = 666, buttonH 133.
        int width = this.screenWidth;
        int gap = width / 40;
        margin = gap;
        int buttonW = width * 2 / 3 - gap * 2;
        int buttonH = buttonW / 5;
        // Two cells plus one gap fill the content width; integer division drops remainders.
        halfCellWidth = (cellWidth = ((contentWidth = width - gap * 2) - gap) / 2) / 2;
        buttonWidth = buttonW;
        // For a screen height of 2400 this is 60.
        int verticalGap = screenHeight / 40;
        Fonts.load("f_grotesk_regular.otf");
        Typeface semiBold = Fonts.load("f_grotesk_semibold.otf");
        Fonts.load("f_grotesk_bold.otf");
        ButtonStyle buttonStyle = new ButtonStyle(-1, -16776961);
        buttonStyle.setCornerRadius(6.0F);
        buttonStyle.setFilled(true);
        buttonStyle.set(TextStyle.GRAVITY, Integer.valueOf(17));
        buttonStyle.set(TextStyle.TYPEFACE, Theme.mainTypeface());
        TextStyle headingStyle = new TextStyle(Theme.textColor(), 0,
                ObjectUtils.newHashMap(TextStyle.TYPEFACE, semiBold,
                        TextStyle.TEXT_SIZE, Float.valueOf(24.0F)));
        // Kept so its gravity can be set after the tree is built.
        LinearLayout.LayoutParams gridParams;
        setContent(Views.linear(new Object[]{
                Params.of(new int[]{-1, -2}),
                Attr.background(Theme.background()),
                scrollContainer = Views.scroller(new Object[]{
                        Params.of(new int[]{-1, -2}),
                        contentLayout = Views.linear(new Object[]{
                                Params.margin(-1, -2, 0, 0),
                                headerContainer = Views.frame(new Object[]{
                                        Params.margin(new int[]{-1, -2, margin, margin * 2})}),
                                boostButton = Views.button(Params.margin(buttonW, buttonH, 0, margin),
                                        Res.string(Strings.feature_boost), buttonStyle),
                                adContainer = Views.frame(Params.margin(-1, -2, margin, 0),
                                        Attr.background(Theme.cardBackground())),
                                detailsLabel = Views.text(Params.margin(-1, -2, margin, verticalGap * 7 / 10),
                                        Res.string(Strings.more_details), headingStyle),
                                grid = Views.grid(new Object[]{
                                        gridParams = Params.linear(new int[]{this.screenWidth - margin, -2, margin, 0, 0, 0}),
                                        Attr.columnCount(Integer.valueOf(2))}),
                                Views.text(new Object[]{
                                        Params.margin(new int[]{-1, -2, margin, verticalGap, margin, verticalGap * 2 / 3}),
                                        Res.string(Strings.tests),
                                        headingStyle}),
                                testAllButton = Views.text(Params.margin(buttonW, buttonH),
                                        Attr.padding(Theme.buttonPaddingHorizontal(), Theme.buttonPaddingVertical()),
                                        Res.string(Strings.test_all), Attr.onClick(this::onTestAll),
                                        Attr.textColor(Theme.buttonTextColor()),
                                        Attr.textSize(Float.valueOf(Theme.buttonTextSize())),
                                        Attr.gravity(17), Theme.mainTypeface(),
                                        Attr.background(new RoundedBackground(Theme.accentColor()))),
                                footerContainer = Views.linear(new Object[]{
                                        Params.margin(new int[]{-1, -2, margin, margin, margin, margin * 6})}),
                                bottomContainer = Views.linear(Params.margin(-1, -2, margin, Theme.bottomMargin()),
                                        Attr.orientation(Integer.valueOf(1)))})})}));
        tracker.setScreen("Vitals");
        // 1 is Gravity.CENTER_HORIZONTAL, which centres the fixed-width buttons.
        contentLayout.setGravity(1);
        // 3 is Gravity.LEFT, which keeps the grid left-aligned despite the centred parent.
        gridParams.gravity = 3;
        setupToolbar("", Drawables.ic_arrow_back_black_v, 0);
        toolbar.getNavView().setOnClickListener(view1 -> finish());
        // The banner is only added for accounts that show ads. Its unit id is read from remote
        // config key "kad_banner".
        if (Account.showsAds()) {
            Banners.show(adContainer, Params.of(new int[]{-1, -2}),
                    RemoteConfig.getString("kad_banner"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topicId == null) {
            finish();
            return;
        }
        // This builds the topic on the first resume and refreshes it afterwards. Then the last
        // status result is replayed; lastResultId is still null on the first resume.
        setupTopic();
        updateUi(lastResultId);
    }

    @Override
    public int getHalfCellWidth() {
        return halfCellWidth;
    }

    @Override
    public TextView getToolbarTitle() {
        return toolbar.getTitleView();
    }

    @Override
    public void onStatusChanged(String resultId, boolean done) {
        controller.setStatus(resultId, done);
        // Remembered so the next onResume can show this result again.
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
}
