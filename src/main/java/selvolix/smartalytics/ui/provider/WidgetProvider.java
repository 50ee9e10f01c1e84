/*
 * Runs a home-screen widget that shows RAM load, storage load, battery temperature, estimated
 * battery autonomy and a bar of passed and failed evaluations. It also binds the widget's buttons
 * to broadcasts back to this provider. onReceive splits incoming broadcasts in two: custom
 * "sm_widget_action" broadcasts are handled here, and any other broadcast refreshes every instance
 * through the inherited updateAll. A custom broadcast carrying a widget id may start sampling and
 * then refreshes that one widget. Its extras then pick one action: a chat chooser, a memory boost,
 * a full evaluation run or the evaluation screen. The overridden applyInfo fills the views with
 * readings coloured by the two static range scales, and applyUpdate attaches the click intents.
 */
package selvolix.smartalytics.ui.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.chat.activity.ChatActivity;
import selvolix.smartalytics.eval.activity.EvaluationActivity;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.autonomy.BatteryAutonomyProbe;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app2.widget.BaseWidgetProvider;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.alerts.appkill.AppKillHandler;

import io.selvolix.zinny.R;

public class WidgetProvider extends BaseWidgetProvider {

    /**
     * Maps a rounded load percentage to an ARGB text colour. Ranges split at 75 and 90 run from
     * green through orange to red; a null bound leaves that side open.
     */
    static Function<Integer, Integer> loadColorScale;
    /**
     * Same three colours for the rounded battery temperature, split at 45 and 55.
     */
    static Function<Integer, Integer> tempColorScale;

    static {

        loadColorScale = new RangeLookupFunction<>(
                new RangeEntry<>(null, 75, 0xFF00EB1A),
                new RangeEntry<>(75, 90, 0xFFF6881F),
                new RangeEntry<>(90, null, Color.RED));

        tempColorScale = new RangeLookupFunction<>(
                new RangeEntry<>(null, 45, 0xFF00EB1A),
                new RangeEntry<>(45, 55, 0xFFF6881F),
                new RangeEntry<>(55, null, Color.RED));

    }

    /**
     * Sends a sampling request tagged "widget" to SamplingAgent; protected so a subclass can
     * change what a tap triggers.
     */
    protected void startSampling() {
        Launcher.sendActionToService(new SamplingAction("widget"), SamplingAgent.class);
    }

    /**
     * A resize or other option change redraws only the widget whose options changed.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger2.logObjects(">wdgprv changed widget options");
        updateWidget(context, appWidgetId);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Analytics2.trackName("app_act_widget_created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class sees every broadcast first, including the standard update broadcasts,
        // before the custom dispatch below.
        super.onReceive(context, intent);
        Logger2.logObjects(">wdgprv recv ", intent);
        if ("sm_widget_action".equals(intent.getAction())) {
            Logger2.logObjects(">wdgprv recv custom action");
            // -1 marks a broadcast without an id; only the refresh intent from applyUpdate puts
            // one in, so boost, test-all and evaluation taps skip sampling and the redraw.
            int widgetId = intent.getIntExtra("sm_widget_id", -1);
            if (widgetId != -1) {
                // Only the presence of this extra counts, not its value; when present, the widget
                // is redrawn without starting a new sampling run.
                if (!intent.hasExtra("widget_extra_no_sampling"))
                    startSampling();

                Logger2.logObjects(">wdgprv updating " + widgetId);
                ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, widgetId);
            }

            // The extras are checked in this order and only the first one present acts, so one
            // broadcast triggers at most one of these actions.
            if (intent.hasExtra("sm_widget_chat")) {
                Logger2.logObjects("=>wdgprv chat");
                // An explicit component plus ACTION_MAIN targets ChatActivity directly; the
                // chooser wraps it with the localised "chat with" title.
                Intent i = IntentFactory.activityIntentWithBundle(context, ChatActivity.class, (Bundle) null);
                i.setAction(Intent.ACTION_MAIN);
                i.setComponent(new ComponentName(context, ChatActivity.class));
                safeStartActivity(IntentFactory.chooserIntent(i, UiUtils.getString(R.string.chat_with)));
            } else if (intent.hasExtra("sm_widget_boost")) {
                AppKillHandler.boostMemory();
            } else if (intent.hasExtra("sm_widget_testAll")) {
                // Launch errors are passed to the second lambda and logged, so a failed launch
                // does not escape the broadcast handler.
                ThreadHelper.runSafely((ThrowingRunnable) () -> {
                    Intent i = IntentFactory.activityIntentWithBundle(context, EvaluationActivity.class, (Bundle) null);
                    // This extra is the only difference from the plain evaluation launch in the
                    // next branch.
                    i.putExtra("extra_EvalTestAll", "");
                    i.setAction(Intent.ACTION_MAIN);

                    safeStartActivity(i);

                }, e -> Logger2.logObjects(e));
            } else if (intent.hasExtra("sm_widget_evalAct")) {
                ThreadHelper.runSafely((ThrowingRunnable) () -> {
                    Intent i = IntentFactory.activityIntentWithBundle(context, EvaluationActivity.class, (Bundle) null);
                    i.setAction(Intent.ACTION_MAIN);

                    safeStartActivity(i);

                }, e -> Logger2.logObjects(e));
            }
        } else {
            Logger2.logObjects(">wdgprv - update all");
            updateAll(context);
        }
    }

    @Override
    public void applyInfo(@Nullable AppWidgetProviderInfo appWidgetProviderInfo, RemoteViews views, Context context) {
        // Used percentage is (total - free) * 100 / total in float, so it is not truncated early;
        // for example, total 8 GiB and free 2.5 GiB give 68.75, rounded to 69, which is green.
        long tm = MemoryInfo.getTotalMemory();
        long fm = MemoryInfo.getFreeMemory();
        float mLoad = (tm - fm) * 100.0f / tm;
        int ramLoad = ObjectUtils.round(mLoad);
        views.setTextViewText(R.id.ram_load_text, String.format("%d %%", ramLoad));

        String freeTxtTemplate = UiUtils.getString(R.string.free_template);
        // Free bytes are divided by 1024^3 as a double, so the template receives gibibytes with a
        // fraction.
        views.setTextViewText(R.id.ram_free_text, String.format(freeTxtTemplate, (fm * 1.0) / (1024 * 1024 * 1024)));

        Integer ramLoadColor = loadColorScale.apply(ramLoad);
        views.setTextColor(R.id.ram_load_text, ramLoadColor);
        views.setTextColor(R.id.ram_free_text, ramLoadColor);

        // Storage stats are refreshed first, then the used percentage is computed the same way as
        // for RAM.
        StorageInfo.refreshStats();
        long tsm = StorageInfo.getTotalBytes();
        long fsm = StorageInfo.getAvailableBytes();
        float sLoad = (tsm - fsm) * 100.0f / tsm;
        int sLoadInt = ObjectUtils.round(sLoad);
        views.setTextViewText(R.id.storage_load_text, String.format("%d %%", sLoadInt));

        // Storage shares the RAM load scale, so both rows use the same thresholds.
        Integer sLoadColor = loadColorScale.apply(sLoadInt);
        views.setTextViewText(R.id.storage_free_text, String.format(freeTxtTemplate, (fsm * 1.0) / (1024 * 1024 * 1024)));
        views.setTextColor(R.id.storage_load_text, sLoadColor);
        views.setTextColor(R.id.storage_free_text, sLoadColor);

        // The temperature text is shown unchanged and then parsed back only to choose its colour.
        String tempStr = BatteryStats.getInstance().getTemperatureText();
        views.setTextViewText(R.id.battery_temp_text, tempStr);
        Double temp = Parsers.parseDouble(tempStr);

        // falls back to black when the temperature could not be parsed
        int tempColor = (Integer) ObjectUtils.callOrDefaultLogged(() -> (Integer) tempColorScale.apply(ObjectUtils.round(temp)), Color.BLACK);
        views.setTextColor(R.id.battery_temp_text, tempColor);

        BatteryAutonomyProbe probe = new BatteryAutonomyProbe();
        try {
            // The probe's "RawValue" detail carries the remaining hours as a string.
            String hoursStr = (String) probe.call().getDetails().get("RawValue");
            Double hours = Parsers.parseDouble(hoursStr);
            // The hours are split into days, hours and minutes by flooring; for example, 53.75
            // hours give 2 days, floor(5.75) = 5 hours and floor(0.75 * 60) = 45 minutes.
            int days = ObjectUtils.floor(hours / 24);
            int h =  ObjectUtils.floor(hours - 24 * days);
            int min =  ObjectUtils.floor((hours - 24 * days - h) * 60);

            String autonomyTemplate = UiUtils.getString(R.string.autonomy_template);
            String batteryStr = String.format(autonomyTemplate, days, h, min);
            views.setTextViewText(R.id.battery_autonomy_text, batteryStr);

        } catch (Exception e) {
            Logger2.logObjects(e);
        }

        if (appWidgetProviderInfo != null) {
            // The bar is 35% of the widget's minimum width, and its height is a tenth of that but
            // at least 8 px; minWidth 300 gives 105 x 10, and minWidth 200 gives 70 x 8.
            int imgWidth = ObjectUtils.round(appWidgetProviderInfo.minWidth * 0.35);
            int imgHeight = Math.max(imgWidth / 10, 8);
            drawEvalBar(context, views, imgWidth, imgHeight);
        }
    }

    /**
     * Paints a pill-shaped bar into a bitmap. A full-width track in the theme text colour goes
     * down first, then the green passed part, then the red failed part from the left edge, so the
     * red overlaps the start of the green. Any remaining length keeps the track colour.
     */
    void drawEvalBar(Context context, RemoteViews remoteViews, int width, int height) {

        Bitmap ovalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ovalBitmap);
        Paint centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerPaint.setColor(AppTheme.getTextColor());

        canvas.drawRoundRect(0, 0, width, height, height / 2, height / 2, centerPaint);

        OverallEvalStatus overallEvalStatus = EvalManager.computeOverallStatus(EvalManager.copyEvalSets(context));

        // Multiplying before the integer division keeps precision. For example, 10 suitable, 2
        // failed and 6 passed with width 105 give failedWidth 21 and passedWidth 63.
        int failedWidth = overallEvalStatus.totalFailedEvals * width / overallEvalStatus.totalSuitableEvals;
        int passedWidth = overallEvalStatus.totalPassedEvals * width / overallEvalStatus.totalSuitableEvals;

        // the passed bar starts under the rounded end of the failed bar
        int startOffset = failedWidth - height / 2;
        // When the red part is no wider than half the height, the green starts at 0 and is not
        // shifted.
        int additionalSpaceAtStart = 0;
        if (startOffset > 0) {
            additionalSpaceAtStart = startOffset;
        } else {
            startOffset = 0;
        }

        centerPaint.setColor(0xFF00EB1A);
        // The right edge moves by the same offset, so the green spans passedWidth in total. In the
        // example, height 10 gives offset 16, so the green runs from 16 to 79 and the track shows
        // from 79 to 105.
        canvas.drawRoundRect(startOffset, 0, passedWidth + additionalSpaceAtStart, height, height / 2, height / 2, centerPaint);

        // Red is drawn last so its rounded end covers the green start; with no failures it is
        // skipped and the green starts at 0.
        if (failedWidth > 0) {
            centerPaint.setColor(Color.RED);
            canvas.drawRoundRect(0, 0, failedWidth, height, height / 2, height / 2, centerPaint);
        }

        remoteViews.setImageViewBitmap(R.id.eval_status_image, ovalBitmap);
    }

    @Override
    public void applyUpdate(RemoteViews updateViews, Context context, int widgetId) {
        Logger2.logObjects(">wdgprv act");
        Intent widgetIntent = new Intent("sm_widget_action");
        widgetIntent.setComponent(new ComponentName(context, WidgetProvider.class));
        widgetIntent.putExtra("sm_widget_id", widgetId);
        PendingIntent widgetPI = PendingIntent.getBroadcast(context, 315296,
                widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The refresh intent carries the widget id, so onReceive samples and then redraws this
        // instance.
        Intent updateIntent = createIntent("sm_widget_action", context, WidgetProvider.class);
        updateIntent.putExtra("sm_widget_id", widgetId);
        // These intents share action and component and differ only in extras, which Intent
        // equality ignores. Each button therefore needs its own request code, or
        // FLAG_UPDATE_CURRENT would let one PendingIntent replace another.
        updateViews.setOnClickPendingIntent(R.id.refresh_button, PendingIntent.getBroadcast(context, 325436,
                updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // No widget id here, so a boost tap performs only the memory boost.
        Intent appIntent = createIntent("sm_widget_action", context, WidgetProvider.class);
        appIntent.putExtra("sm_widget_boost", "");
        // Built through IntentFactory rather than PendingIntent.getBroadcast, and without a
        // Context argument.
        updateViews.setOnClickPendingIntent(R.id.boost_button, IntentFactory.broadcastPendingIntent(
                832401, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent testAllIntent = createIntent("sm_widget_action", context, WidgetProvider.class);
        testAllIntent.putExtra("sm_widget_testAll", "");
        updateViews.setOnClickPendingIntent(R.id.test_button, PendingIntent.getBroadcast(context, 68317,
                testAllIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent evalIntent = createIntent("sm_widget_action", context, WidgetProvider.class);
        evalIntent.putExtra("sm_widget_evalAct", "");
        // Tapping anywhere on the root group outside the buttons opens the evaluation screen.
        updateViews.setOnClickPendingIntent(R.id.root_group, PendingIntent.getBroadcast(context, 74390,
                evalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public ComponentName getComponentName() {
        // Builds the component from the Session context, because no Context is passed in.
        return new ComponentName(Session.getContext(), WidgetProvider.class);
    }

    /**
     * A null intent is ignored; any other intent is started through ActivityLauncher.
     */
    public static void safeStartActivity(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }

	@Override
    public int getLayoutId() {
        return R.layout.widget_device_state;
    }
}
