/*
 * Drives the battery home-screen widget. Each update fills the text fields with current readings
 * from the BatteryStats singleton and makes the whole widget a button that broadcasts the
 * "sm_widget_battery" action back to this provider. onReceive catches that broadcast and opens
 * DeviceTopicActivity on the battery topic, while a change of widget options re-renders that
 * instance.
 */
package selvolix.smartalytics.ui.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.activity.DeviceTopicActivity;
import selvolix.smartalytics.battery.BatteryStats;

import io.selvolix.zinny.R;

public class BatteryWidgetProvider extends BaseWidgetProvider {

    @Override
    public ComponentName getComponentName() {

        return new ComponentName(Session.getContext(), BatteryWidgetProvider.class);
    }

    @Override
    public int getLayoutId() {

        return R.layout.widget_battery;
    }

    @Override
    public void applyUpdate(RemoteViews views, Context context, int appWidgetId) {

        // The broadcast targets this provider, so a tap comes back through onReceive below instead
        // of opening an activity directly.
        Intent widgetIntent = createIntent("sm_widget_battery",
                                           context,
                                           BatteryWidgetProvider.class);

        // Request code 536781 keeps this PendingIntent apart from those of the other providers.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match on each update, and
        // FLAG_IMMUTABLE keeps the sender from filling in or changing the intent.
        PendingIntent adoptPendingButtonIntent =
                IntentFactory.broadcastPendingIntent(536781,
                                        widgetIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.root_group, adoptPendingButtonIntent);
    }

    @Override
    public void applyInfo(@Nullable AppWidgetProviderInfo info, RemoteViews views, Context context) {

        // The discharge rate is set directly, while each field below goes through
        // callOrDefaultLogged with an empty-string default.
        views.setTextViewText(R.id.battery_autonomy_text,
                              BatteryStats.getInstance().getDischargeRateNow());

        views.setTextViewText(R.id.battery_level_text,
                              ObjectUtils.callOrDefaultLogged(() -> BatteryStats.getInstance()
                                                                    .getCapacityText(), ""));

        views.setTextViewText(R.id.battery_temp_text,
                              ObjectUtils.callOrDefaultLogged(() -> BatteryStats.getInstance()
                                                                    .getTemperatureText(), ""));

        views.setTextViewText(R.id.battery_voltage_text,
                              ObjectUtils.callOrDefaultLogged(() -> BatteryStats.getInstance()
                                                                    .getVoltageText(), ""));

        // The milliamp unit is appended inside the lambda, so when the current reading falls back
        // to the default the unit is left out too.
        views.setTextViewText(R.id.battery_current_text,
                              ObjectUtils.callOrDefaultLogged(() -> {
                                    return BatteryStats.getInstance().getCurrentText()
                                           + UiUtils.getString2(R.string.unit_milliamp);
                              }, ""));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class handles the broadcast first; only the custom tap action is handled below.
        super.onReceive(context, intent);

        if ("sm_widget_battery".equals(intent.getAction())) {

            Bundle sessionBundle = null;

            // No extra bundle is passed; the topic to open is chosen by the extra set below.
            Intent navigationIntent = IntentFactory.activityIntentWithBundle
                                                        (context, DeviceTopicActivity.class,
                                                         sessionBundle);

            navigationIntent.putExtra("topicIdExtra", "batteryTopic");
            navigationIntent.setAction(Intent.ACTION_MAIN);
            startActivityLogged(navigationIntent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                      int widgetId, Bundle newOptions) {
        Logger2.logObjects(">ramwdgprv changed widget options");
        // Re-renders only the instance whose options changed, so its content is rebuilt for the
        // new size.
        updateWidget(context, widgetId);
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
