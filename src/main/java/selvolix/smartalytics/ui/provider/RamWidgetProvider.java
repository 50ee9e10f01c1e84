/*
 * Drives the RAM widget. Each update shows free memory in gigabytes and as a share of the total,
 * and binds two buttons that both broadcast "sm_widget_ram" back to this provider, told apart by
 * their extras. onReceive then either frees memory through AppKillHandler and refreshes every
 * instance, or opens DeviceTopicActivity on the memory topic.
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
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.activity.DeviceTopicActivity;
import selvolix.smartalytics.alerts.appkill.AppKillHandler;

import io.selvolix.zinny.R;

public class RamWidgetProvider extends BaseWidgetProvider {

    @Override
    public ComponentName getComponentName() {

        return new ComponentName(Session.getContext(), RamWidgetProvider.class);
    }

    @Override
    public int getLayoutId() {

        return R.layout.widget_ram;
    }

    @Override
    public void applyUpdate(RemoteViews views, Context context, int appWidgetId) {

        // Both intents share the same action and component, and Android ignores extras when it
        // matches PendingIntents. The distinct request codes 381759 and 649821 are what keep the
        // two from collapsing into one whose extras FLAG_UPDATE_CURRENT would overwrite.
        Intent boostIntent = createIntent("sm_widget_ram",
                                          context,
                                          RamWidgetProvider.class);
        // Only the presence of this key matters; onReceive tests it with hasExtra and never reads
        // the empty value.
        boostIntent.putExtra("sm_widget_boost", "");

        PendingIntent boostPendingButtonIntent =
                    IntentFactory.broadcastPendingIntent(381759,
                                        boostIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.boost_button, boostPendingButtonIntent);

        Intent navigationIntent = createIntent("sm_widget_ram",
                                               context,
                                               RamWidgetProvider.class);
        navigationIntent.putExtra("ramTopicExtra", "");

        PendingIntent adoptPendingButtonIntent =
                      IntentFactory.broadcastPendingIntent(649821,
                                          navigationIntent,
                                          PendingIntent.FLAG_UPDATE_CURRENT
                                          | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.root_group, adoptPendingButtonIntent);
    }

    @Override
    public void applyInfo(@Nullable AppWidgetProviderInfo info, RemoteViews views, Context context) {

        long freeRamBytes = MemoryInfo.getFreeMemory();

        long totalRamBytes = MemoryInfo.getTotalMemory();

        // The free amount is converted by SizeUnits and formatted with one decimal place before
        // the gigabyte unit is appended.
        String freeMemoryBytes = Formats.formatDoubleFixed(SizeUnits.toGigabytes(freeRamBytes), 1);

        // Multiplying by 100.0 forces floating-point division before rounding. For example,
        // 1,500,000,000 free of 4,000,000,000 gives 37.5, which Math.round turns into "38 %".
        String freeMemoryPctRounded = Math.round(freeRamBytes * 100.0 / totalRamBytes) + " %";

        views.setTextViewText(R.id.ram_free_text, freeMemoryBytes + " "
                                                  + UiUtils.getString2(R.string.unit_gigabyte));

        views.setTextViewText(R.id.ram_pct_text, freeMemoryPctRounded);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        if ("sm_widget_ram".equals(intent.getAction())) {

            // The boost key is tested first, so an intent that carries both keys boosts and does
            // not navigate.
            if (intent.hasExtra("sm_widget_boost")) {

                AppKillHandler.boostMemory();
                // Every instance is refreshed so the new free-memory figure shows right after the
                // boost.
                updateAll(context);
            }

            else if (intent.hasExtra("ramTopicExtra")) {

                // No bundle is passed; the memory topic is chosen by the extra below.
                Bundle sessionBundle = null;

                Intent navigationIntent = IntentFactory.activityIntentWithBundle
                                                                    (context, DeviceTopicActivity.class,
                                                                     sessionBundle);

                navigationIntent.putExtra("topicIdExtra", "memoryTopic");
                navigationIntent.setAction(Intent.ACTION_MAIN);
                startActivityLogged(navigationIntent);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                      int widgetId, Bundle newOptions) {
        Logger2.logObjects(">ramwdgprv changed widget options");
        // Re-renders only the instance whose options changed.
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
