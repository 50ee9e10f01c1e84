/*
 * Drives the cellular-traffic widget. Each update reads the "cellTrafficWatcher" from AlertManager
 * and draws two bars, one for days left in the billing cycle and one for traffic left. It also
 * sets usage text and a sentiment icon that compares the two shares. A tap anywhere broadcasts
 * "sm_widget_traffic" back here, and onReceive opens KpiHistoryActivity on the Traffic card and
 * refreshes every instance. Placing the first widget logs an analytics event.
 */
package selvolix.smartalytics.ui.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.widget.BaseWidgetProvider;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.eval.activity.KpiHistoryActivity;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeep.alerts.CellTrafficAlert;

import io.selvolix.zinny.R;

public class TrafficWidgetProvider extends BaseWidgetProvider {

    @Override
    public ComponentName getComponentName() {

        return new ComponentName(Session.getContext(), TrafficWidgetProvider.class);
    }

    @Override
    public int getLayoutId() {

        return R.layout.widget_traffic;
    }

    @Override
    public void applyUpdate(RemoteViews views, Context context, int appWidgetId) {

        Intent widgetIntent = createIntent
                                        ("sm_widget_traffic",
                                         context,
                                         TrafficWidgetProvider.class);

        // Request code 253980 keeps this PendingIntent apart from those of the other providers,
        // and FLAG_UPDATE_CURRENT refreshes an existing match.
        PendingIntent adoptPendingButtonIntent =
                IntentFactory.broadcastPendingIntent(253980,
                                        widgetIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.root_group, adoptPendingButtonIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Android calls onEnabled when the first instance of this provider is added, so the event
        // counts that first placement and not each further instance.
        Analytics2.trackName("traffic_widget_created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        if ("sm_widget_traffic".equals(intent.getAction())) {

            // The cast gives the null argument the Bundle type, which selects the Bundle parameter
            // of activityIntentWithBundle.
            Intent navigationIntent = IntentFactory.activityIntentWithBundle
                                                                (context, KpiHistoryActivity.class,
                                                                 (Bundle) null);

            navigationIntent.putExtra("cardKeyExtra", "Traffic");
            navigationIntent.setAction(Intent.ACTION_MAIN);
            startActivityLogged(navigationIntent);

            // After the activity is started, every instance is redrawn with current figures.
            updateAll(context);
        }
    }

    @Override
    public void applyInfo(@Nullable AppWidgetProviderInfo info, RemoteViews views, Context context) {

        // The alert manager is initialised on every render, before a watcher is looked up.
        AlertManager.init();

        // Any failure, such as a missing watcher, a failed cast or a broken billing cycle, is
        // caught and logged; views already set before the failure stay as they are.
        try {

            int barHeight = UiUtils.getDimensionPixelSize2(R.dimen.text_14);

            // The bar is 18 times its height, so a 40 px height gives a 720 px wide bar.
            int barWidth = barHeight * 18;

            int remainingLevel = 0;

            CellTrafficAlert trafficWatcher = (CellTrafficAlert) AlertManager.getWatcher("cellTrafficWatcher");

            remainingLevel = trafficWatcher.getLeftPercent();

            // Values outside 0..100 fall back to 0, so -5 or 130 both show as 0 % and an empty
            // bar.
            remainingLevel = (remainingLevel < 0 || remainingLevel > 100) ? 0 : remainingLevel;

            views.setTextViewText(R.id.title_text,
                                  Formats.formatWithDefaultLocale("Cellular traffic (remaining %s)",
                                                                  remainingLevel + " "
                                                                  + UiUtils.getString2(R.string.unit_percent)));

            Pair<Integer, Integer> daysInfo = trafficWatcher.getBillingCycle();

            int daysLeft = daysInfo.first;

            int daysTotal = daysInfo.second;

            // The share of the cycle left is computed in floating point and scaled to the bar; 10
            // of 30 days left on a 720 px bar gives 240 px.
            int actDaysWidth = ObjectUtils.round((daysLeft * 1.0/daysTotal) * barWidth );

            Logger2.logObjects(">trfwdg bil cycle ", daysLeft, " , ", daysTotal, " |", actDaysWidth);

            drawBar(views, R.id.days_bar_image,
                    Color.GREEN, barWidth, barHeight, actDaysWidth);

            views.setTextViewText(R.id.days_text, daysLeft + "");

            views.setTextViewText(R.id.traffic_label_text, "Traffic left");

            views.setTextViewText(R.id.align_text_1l, "Traffic left");

            views.setTextViewText(R.id.align_text_2l, "Days left");

            // The traffic percentage left is compared with the percentage of the cycle left.
            int icon = remainingLevel * daysTotal > daysLeft * 100
                       ? R.drawable.ic_sentiment_satisfied
                       : R.drawable.ic_sentiment_disatisfied;

            // The shift divides by 1024 and drops the remainder, and the division by 1024.0 then
            // scales by 1,048,576 in total, so 5,242,880 becomes 5.0.
            double trafficUsed = (trafficWatcher.getTrafficUsed() >> 10) / 1024.0;

            double includedTraffic = trafficWatcher.getIncludedTraffic();

            // Values formatted to one decimal lose a trailing ".0", so 5.0 and 10.0 show as "5"
            // and "10" while 2.5 stays as it is.
            String usage = Formats.formatWithDefaultLocale("%s GB/%s GB",
                                                           Formats.formatDoubleFixed(trafficUsed, 1)
                                                                .replace(".0", ""),
                                                           Formats.formatDoubleFixed(includedTraffic, 1)
                                                                .replace(".0", ""));

            views.setTextViewText(R.id.traffic_text, usage);

            views.setTextViewText(R.id.align_text_1r, usage);

            // With 40 % of traffic left and 10 of 30 days left, 40 × 30 = 1200 exceeds 10 × 100 =
            // 1000, so the satisfied icon is shown; equal shares get the dissatisfied one.
            views.setImageViewResource(R.id.sentiment_image, icon);

            // The multiply and divide are done in integers before the round, so the result is
            // truncated; 40 % of 720 px gives 288 px.
            int actTrafficWidth = ObjectUtils.round((remainingLevel * barWidth)/100);

            Logger2.logObjects(">trfwdg traffic actWidth ", actTrafficWidth, " / ", barWidth);

            drawBar(views, R.id.traffic_bar_image,
                    Color.BLUE, barWidth, barHeight, actTrafficWidth);
        }

        catch (Throwable thr) {
            Logger2.logObjects(">trfwdg display threw ", thr);
        }
    }

    /**
     * Logs a fixed debug line, returns at once for a null intent, and otherwise hands the intent
     * to ActivityLauncher.
     */
    public static void startActivityLogged(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
