package selvolix.smartalytics.tool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import selvolix.smartalytics.actions.ModeChangeAction;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.AlarmScheduler;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.integration.Launcher;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TraceLogger.trace("rbt");
        // Mode 16 is switched on at once, and an alarm switches it off five minutes later.
        Launcher.sendActionToService(
                new ModeChangeAction(16, true), SupervisorAgent.class
        );
        // The delay is based on elapsed realtime, so wall-clock changes do not shift it.
        AlarmScheduler.schedule(
                IntentFactory.createIntent(context, SupervisorAgent.class,
                        new ModeChangeAction(16, false)),
                SystemClock.elapsedRealtime() + (60 * 1000L * 5L /* 5 mins */), 1857
        );
    }
}
