/*
 * Builds the battery topic card: the constructor sets its detail-card names, charging evaluations,
 * string ids and event ids, and initStats fills a two-row spec grid with capacity and technology.
 * renderTopicGraphics draws a battery icon as stacked layers on a CompositeView. A grey
 * full-height body goes first, and a green charge fill sized to the charge percent is added over
 * it. Two white text layers, the percentage and its title, are placed above or inside the fill
 * depending on how low the charge is. batteryCapacityLeft is a static helper that estimates the
 * charge left from the same BatteryStats singleton.
 */
package selvolix.smartalytics.eval.model.topic;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;

public class BatteryTopic extends DeviceTopic {

    public BatteryTopic(CardStyle cardStyle) {
        super(cardStyle);
        aiInsightSubject = "battery";

        initDetailCards(
                "Remaining energy",
                "Battery Level",
                "Battery autonomy",
                "Battery health",
                "Battery temperature",
                "Battery voltage",
                "Current",
                "Battery max available capacity",
                "Battery remaining capacity"
        );

        setupEvals(EvaluationRegistry.chargingCategory().items);

        statsTitleStrId = StringRes2.specs;
        nameStrId = StringRes2.topic_battery;
        eventId = "view_ps_battery";
        runEvalsEventId = "click_run_bat_test_set";
    }

    /**
     * Estimates the remaining charge as design capacity times charge percent divided by 100,
     * rounded. For example, a capacity string "4000" at 55% gives 2200. If the parse or the stats
     * calls throw, the -1 passed to callOrDefaultLogged is the fallback.
     */
    public static int batteryCapacityLeft() {
        BatteryStats batteryStats = BatteryStats.getInstance();
        return ObjectUtils.callOrDefaultLogged(() -> {
            String capStr = batteryStats.getBatteryCapacity();
            int pct = batteryStats.getChargePercent();
            double cap = Double.parseDouble(capStr);
            return ObjectUtils.round(cap * pct / 100.0);
            },
            -1);
    }

    /**
     * Shape factory shared by the body and the charge layers, so both outlines get the same
     * rounded corners.
     */
    static Path batteryRect(Rect b) {
        return PathShape.roundedRectByWidth(b, 6);
    }

    @Override
    public void initStats() {

        String bateriesData = BatteryStats.getTechnology();
        // Each row is a {label, value} pair. A null technology shows as "?", while the capacity is
        // shown as returned with "mAh" appended.
        statsGridContent = new String[][] {
                {
                        UiUtils.getString2(StringRes2.battery_capacity),
                        BatteryStats.getInstance().getBatteryCapacity() + "mAh"
                },
                {
                        UiUtils.getString2(StringRes2.battery_tech),
                        bateriesData == null ? "?" : bateriesData
                }
        };
    }

    @Override
    public void renderTopicGraphics(CompositeView composite) {
        PathShape<?> battery = new PathShape<>(BatteryTopic::batteryRect);
        battery.getPaint().setColor(0xffdddddd);
        battery.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        battery.setRelativeBounds(new RelativeRect(.2f, 0f, .8f, 1f));
        // The body is added before the charge fill, so the fill is drawn on top of it.
        composite.addLayer(battery);

        BatteryStats batteryStats = BatteryStats.getInstance();
        int pct = batteryStats.getChargePercent();
        float relhPct = pct / 100f;

        // At 0% or below, only the empty grey body is drawn, with no fill and no text.
        if (pct > 0) {
            PathShape<?> batteryCharge = new PathShape<>(BatteryTopic::batteryRect);
            batteryCharge.getPaint().setColor(AppTheme.getGreen2Color());
            // The fill rises from the bottom edge: at 30%, relTop is 0.7, so the fill covers the
            // lower 30% of the height.
            float relTop = 1 - relhPct;
            batteryCharge.setRelativeBounds(new RelativeRect(.2f, relTop, .8f, 1));
            batteryCharge.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            composite.addLayer(batteryCharge);

            TextMarker batterryPct = new TextMarker(pct + "%", true);
            batterryPct.getPaint().setColor(0xffffffff);
            batterryPct.getPaint().setTypeface(FontCache.getTypeface("f_grotesk_bold.otf"));
            batterryPct.setHeightFlag((byte) 31);

            float pctBottom, pctTop, titleBottom;

            // Margin as a fraction of the icon height (0.04). The percentage text is four margins
            // tall plus one margin of gap.
            final float TEXT_MARGIN = 1 * .04f;
            // low charge: texts sit above the charge level, otherwise inside it
            if (relhPct < .4f) {
                // Stacks upward from the fill top. At 30%, relTop is 0.7, titleBottom is 0.66,
                // pctBottom is 0.46 and pctTop is 0.30, so the title spans 0.46 to 0.66 with the
                // percentage above it.
                titleBottom = relTop - TEXT_MARGIN;
                pctBottom = titleBottom - TEXT_MARGIN * 4 - TEXT_MARGIN;
                pctTop = pctBottom - TEXT_MARGIN * 4;
            }
            else {
                // Stacks downward inside the fill. At 80%, relTop is 0.2, pctTop is 0.24,
                // pctBottom is 0.44 and titleBottom is 0.60.
                pctTop = relTop + TEXT_MARGIN;
                pctBottom = pctTop + TEXT_MARGIN * 4 + TEXT_MARGIN;
                titleBottom = TEXT_MARGIN * 4 + pctBottom;
            }

            batterryPct.setRelativeBounds(new RelativeRect(.3f, pctTop, .7f, pctBottom));
            composite.addLayer(batterryPct);

            TextMarker batterryTitle = new TextMarker(UiUtils.getString2(StringRes2.battery_level), true);
            batterryTitle.getPaint().setColor(0xffffffff);
            batterryTitle.getPaint().setTypeface(FontCache.getTypeface("f_grotesk_bold.otf"));
            batterryTitle.setHeightFlag((byte) 31);
            batterryTitle.setWidthFlag((byte) 23);
            // The title starts where the percentage box ends, so in both branches the title sits
            // directly below the percentage.
            batterryTitle.setRelativeBounds(new RelativeRect(.3f, pctBottom, .7f, titleBottom));
            composite.addLayer(batterryTitle);
        }
    }
}
