package selvolix.smartalytics.tool.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.BackgroundTasks;

public class BatteryReceiver extends FilteredReceiver {
    public BatteryReceiver() {
        super(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY, Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * Prefers the current sticky battery intent and falls back to the flags BatteryStats last
     * held. This path passes false where onReceive passes true.
     */
    public static int getBatteryLevel(Context context) {
        int batteryLevelMode;
        final Intent intent = getBatteryStatusIntent();
        if(intent != null) {
            Logger2.log("TRACE", "battery crtst - using intent", (byte) 2);
            batteryLevelMode = BatteryStats.getInstance().handleBatteryIntent(intent, false);
        }
        else {
            batteryLevelMode = BatteryStats.getInstance().getStatusFlags();
        }
        return batteryLevelMode;
    }

    /**
     * Registering a null receiver only returns the current sticky intent, or null if there is
     * none. It uses the Session context, not the caller's.
     */
    @Nullable
    public static Intent getBatteryStatusIntent()
    {
        final IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return Session.getContext().registerReceiver(null, iFilter);
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        TraceLogger.trace("rba");
        // Exceptions from listeners or from queueing the work are swallowed, so the receiver never
        // throws.
        try {
            super.onReceive(context, intent);
            BackgroundTasks.runInBackground(() -> BatteryStats.getInstance().handleBatteryIntent(intent, true));
        }
        catch(Exception e) {
            // failures while dispatching are ignored
        }
    }
}
