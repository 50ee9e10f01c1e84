/*
 * Shows a scrolling device rating screen with the device image and name, an arc gauge coloured by
 * score, an evaluation status block and a grid of property comparison rows. The constructor
 * inflates and themes every view through bindViews. loadDeviceDetails then reads the selected
 * device's details JSON and, after a 100 ms delay, fills the header through showDeviceDetails and
 * the grid through showProperties. Gauge and row animations are Stepper tasks handed to addTasks
 * from RefreshScheduler. Scrolling down past 90% of the content fires an analytics event.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.RefreshScheduler;
import selvolix.smartalytics.math.Stepper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.net.sell.DeviceDetails;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.ui.view.ArcProgressView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("checkstyle:AvoidNestedBlocks")
public class DeviceRatingView extends RefreshScheduler { 
    public ScrollView contentScroll;
    public LinearLayout scrollableGroup;
    public View ratingGroup;

    public ImageView deviceImage;
    public TextView titleText;
    public TextView deviceSummaryText;

    public TextView ratingText;

    public ArcProgressView ratingProgress;
    protected int ratingIconSize;
    public EvalStatusView evalStatusView;

    public GridLayout statsGrid;

    public FullyRoundedButton chooseButton;
    public View autoButton;

    protected int screenWidth;
    protected int screenHeight;

    /**
     * These three fractions are copied into EvalStatusView as its track position and slider range
     * start and end. firstRatioFraction also goes to PropertyComparisonRow, so both use the same
     * value.
     */
    float firstRatioFraction = 0.47f;

    public float secondRatioFraction = 0.08f;

    public float thirdRatioFraction = 0.70f;

    /**
     * Set to screenHeight / 42 in bindViews; for example, a height of 2100 gives 50. It serves as
     * the status slider height and the row unit.
     */
    private int ratingUnit;

    public DeviceRatingView(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;

        bindViews();
    }

    /**
     * Creates evalStatusView once from the menu factory and copies the size and fractions only at
     * that moment, so later changes to the fractions do not reach an existing view. Nothing
     * happens when the stats map is null. Any exception, including a failed cast, is printed and
     * the status block is skipped. The block is drawn into statsGrid starting at row 0.
     */
    public void refreshEvalStatus() {
        Map<String, Object> mp = DeviceSelector.getEvalStats();
        if (mp != null) {
            try {
                if (evalStatusView == null) {
                    evalStatusView = (EvalStatusView) AppState.menuFactory.findByName("market_evalStatus");
                    evalStatusView.sliderHeight = ratingIconSize;
                    evalStatusView.trackPosition = firstRatioFraction;
                    evalStatusView.rangeStart = secondRatioFraction;
                    evalStatusView.rangeEnd = thirdRatioFraction;
                }
                evalStatusView.showEvalStatus(statsGrid, 0, mp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void bindViews() {
        view = UiUtils.inflateView(LayoutIds.view_device_rating);

        view.setBackgroundColor(AppTheme.getScreenBkColor());

        // The listener makes the root clickable so taps do not fall through to views behind the
        // screen.
        view.setOnClickListener(view -> {});

        contentScroll = view.findViewById(ResIds.content_scroll);
        // View.setOnScrollChangeListener exists only from API 23, so scroll tracking is absent on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentScroll.setOnScrollChangeListener(this::onScrollChange);
        }

        scrollableGroup = (LinearLayout) view.findViewById(ResIds.scrollable_group);

        ratingGroup = view.findViewById(ResIds.rating_group);
        deviceImage = (ImageView) view.findViewById(ResIds.device_image);

        ratingText = (TextView) view.findViewById(ResIds.rating_text);
        ratingText.setTypeface(FontCache.getRegularTypeface());

        titleText = (TextView) view.findViewById(ResIds.title_text);
        titleText.setTypeface(AppTheme.getRegularTypeface());

        // A failure while loading the bold typeface is logged instead of aborting bindViews. The
        // label is looked up again below to set its colour.
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            TextView deviceLabel = view.findViewById(ResIds.device_label);
            deviceLabel.setTypeface(FontCache.getBoldTypefaceOrLoad());
        }, (t) -> Logger2.logObjects(t));

        TextView deviceLabel = view.findViewById(ResIds.device_label);
        deviceLabel.setTextColor(AppTheme.getTextColor());

        deviceSummaryText = view.findViewById(ResIds.device_summary_text);

        ratingUnit = screenHeight / 42;

        ratingProgress = (ArcProgressView) view.findViewById(ResIds.rating_progress);

        // The gauge is half the screen width. For example, a width of 1080 gives a 540 by 540
        // gauge, a device image 270 wide and a rating group 405 high.
        final int forcedDimension = screenWidth / 2;
        ratingIconSize = ratingUnit;

        ViewGroup.LayoutParams params = ratingProgress.getLayoutParams();
        params.width = forcedDimension;
        params.height = forcedDimension;

        ratingProgress.setStartAngleMargin(0);

        ArcProgressView progressMarker =
            ratingProgress;
        // A 270-degree sweep leaves a 90-degree gap in the gauge ring.
        progressMarker.setStartAngle(315);
        progressMarker.setSweepAngle(270);
        progressMarker.setArcThickness(UiUtils.getDimensionPixelSize2(DimenIds.rating_arc_thickness));

        final double maxScore = 100;
        progressMarker.setMaxProgress(maxScore);
        progressMarker.setBaseColor(UiUtils.getColor(ColorIds.gray_very_light));

        // Shows a small orange arc, 1 out of 100, until showDeviceDetails clears the arcs and
        // draws the score.
        progressMarker.addArc(1, AppTheme.getOrangeColor());

        ViewGroup.LayoutParams imageParams = deviceImage.getLayoutParams();
        imageParams.width = forcedDimension / 2;
        ViewGroup.LayoutParams layoutParams = ratingGroup.getLayoutParams();
        layoutParams.height = forcedDimension * 3 / 4;

        statsGrid = (GridLayout) view.findViewById(ResIds.stats_grid);

        chooseButton = (FullyRoundedButton) view.findViewById(ResIds.choose_button);

        BaseStyle theme = ThemeRegistry.getTheme("market_RndButtonTheme");
        theme.applyAll(chooseButton);

        TextView chooseText = (TextView) view.findViewById(ResIds.choose_text);
        chooseText.setTypeface(FontCache.getBoldTypefaceOrLoad());

        BorderRenderer chooseShape = chooseButton.getBackgroundLayer();
        chooseShape.setColor2(AppTheme.getActionColor());
        chooseShape.setFilled(true);

        ImageView botImage = (ImageView) view.findViewById(ResIds.bot_image);
        botImage.setImageDrawable((Drawable) AppState.menuFactory.findByName("ui_botDrwRes"));

        autoButton = view.findViewById(ResIds.auto_button);
        autoButton.setVisibility(View.GONE);

        // Runs last, so it overrides the colour of every TextView found. ratingText is recoloured
        // later by showDeviceDetails. Failures are only logged.
        try {
            for (TextView text : UiUtils.findChildrenOfType(view, TextView.class)) {
                text.setTextColor(AppTheme.getTextColor());
            }
        } catch (Throwable t) {
            Logger2.logError("|>devbrw text theming threw ", t);
        }
    }

    /**
     * When the JSON does not map to details, nothing is shown. If the recommendation cannot be
     * read, properties falls back to null and the rows are built without values.
     */
    public void loadDeviceDetails() {

        JsonObject jsonTree = DeviceSelector.getDeviceDetailsJson();

        DeviceDetails details = JsonMapper.fromTree(jsonTree, DeviceDetails.class);

        if (details != null) {
            Map<String, ?> properties = ObjectUtils.callOrDefaultLogged(() -> details.getRecommendation().recommendedValues(), null);

            ThreadHelper.postDelayed(() -> {
                showDeviceDetails(details, jsonTree);

                showProperties(properties);
            }, 100);
        }
    }

    public void showDeviceDetails(DeviceDetails details, JsonObject detailsTree) {
        try {
            final String name = details.getName();
            final String imageUrl = details.getImageUrl();

            // Without an image URL, the layout's image stays in place and no tap tracking is
            // attached.
            if (imageUrl != null) {
                RequestBuilder<Drawable> requestBuilder =
                    Glide.with(deviceImage).asDrawable();

                requestBuilder.load(imageUrl);

                requestBuilder.into(deviceImage);

                deviceImage.setOnClickListener(x -> Analytics2.trackName("CYNS_own_phone_photo"));
            }

            // Falls back to the device key. The tap message concatenates the name, so it reads
            // "null / key" when the name is absent.
            deviceSummaryText
                .setText(name !=null ? name : DeviceProperties.getDeviceKey());
            deviceSummaryText.setOnClickListener(v ->
                ActivityLauncher.broadcastAction(new MessageAction(name + " / "
                    + DeviceProperties.getDeviceKey())));
            deviceSummaryText.setTypeface(AppTheme.getRegularTypeface());

            // The score is read from the raw JSON tree. A recommendedValues object without "score"
            // makes the chained call throw, and the catch below turns that into a message.
            JsonElement recommended = detailsTree.get("recommendedValues");
            if (recommended != null && !recommended.isJsonNull()) {
                Double score = recommended.getAsJsonObject()
                    .get("score")
                    .getAsDouble();

                String labelText = DeviceProperties.getRatingLabel(score);

                ratingText.setText(labelText);

                int scoreColor = DeviceProperties.getRatingBucket(score);

                ratingText.setTextColor(scoreColor);
                ratingText.setTypeface(FontCache.getRegularTypeface());

                ratingProgress.clearArcs();

                // Scales the score for the gauge; for example, a score of 84 gives 3.0.
                double progressValue = score / 28.0;

                ratingProgress.addArc(progressValue, scoreColor, Paint.Cap.ROUND);

                // The stepper's draw shows its current value as the only arc.
                addTasks(new Stepper(progressValue, progressValue, score) {
                    @Override
                    public void draw() {
                        double value = this.value;

                        ratingProgress.setArcValues(new Double[]{value});

                        ratingProgress.invalidate();
                    }
                });
            }
        }
        catch (Throwable t) {
            // Any failure is printed and its message is broadcast to the user, and the header is
            // left as far as it got.
            t.printStackTrace();
            ActivityLauncher.broadcastAction(new MessageAction(t.getMessage()));
        }
    }

    /**
     * Synchronized so that overlapping calls do not interleave rows in statsGrid. The property
     * list is initialised on first use.
     */
    protected synchronized void showProperties(final Map<String, ?> properties) {
        List<DeviceProperty<?>> displayedProperties = DeviceProperties.getProperties();
        if (displayedProperties == null) {
            DeviceProperties.initProperties();

            displayedProperties = DeviceProperties.getProperties();
        }

        statsGrid.removeAllViews();

        refreshEvalStatus();

        // Read after refreshEvalStatus has re-added the status rows, so the difference below
        // counts only the property rows. A count of zero is reported as an access error.
        final int startRow = statsGrid.getRowCount();

        PropertyComparisonRow rowAdder = new PropertyComparisonRow(ratingUnit, firstRatioFraction, AppTheme.getGreen2Color());

        Object propertyValue = null;

        List<Stepper> tasks = new Vector();

        // Property rows start at index 32, after the status rows at 0 and 1. addPropertyRows
        // returns the next free row, and each property continues from there.
        int gridRow = 32;

        for (final DeviceProperty property : displayedProperties) {
            if (properties != null) {
                propertyValue = DeviceProperties.convertValue(property, properties.get(property.getId()));
            }

            Logger2.logObjects(">devrathld prop", property);

            gridRow = rowAdder.addPropertyRows(tasks,
                statsGrid, gridRow,
                property, propertyValue);
        }

        int rowCount = statsGrid.getRowCount();
        rowCount -= startRow;

        Logger2.logObjects(">devrathld property rows ", rowCount);
        if (rowCount == 0) {
            Analytics2.trackName("CYNS_access_error");
        }

        if (!tasks.isEmpty()) {

            // All collected row animations are scheduled in a single call.
            addTasks(tasks.toArray(new Stepper[tasks.size()]));
        }

    }

    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int scrollableLength = scrollableGroup.getHeight() - contentScroll.getHeight();

        // tracked once when scrolling down past 90% of the scrollable length
        int threshold = scrollableLength * 9/10;

        // For example, with content 2000 high and a viewport 1000 high, the threshold is 900. The
        // event fires when a downward scroll crosses from below 900 to above it, and it fires
        // again after scrolling back up and crossing once more.
        if (scrollY > oldScrollY) {
            if (scrollY > threshold) {
                if (oldScrollY < threshold) {
                    Analytics2.trackName("CYNS_sc1_scroll_bottom");
                }
            }
        }
    }
}
