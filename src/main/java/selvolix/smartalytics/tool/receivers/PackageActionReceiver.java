package selvolix.smartalytics.tool.receivers;

import android.content.Context;
import android.content.Intent;

import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.BackgroundTasks;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.StatusCode;

public class PackageActionReceiver extends FilteredReceiver
{
    /**
     * Only installs and full removals trigger a sample.
     */
    public PackageActionReceiver() {
        super(Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_FULLY_REMOVED);
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        super.onReceive(context, intent);
        TraceLogger.trace("rpk");
        Logger2.logDebug("got packact " + intent.getAction());
        Logger2.logIntent(intent);
        // Each change queues a PKCH sampling request with code 1200 that bypasses the sampling
        // schedule. It is sent from a background thread.
        BackgroundTasks.runInBackground(() -> {
            final SamplingAction action = new SamplingAction("PKCH",
                    new String[]{StatusCode.CODE_1200.getCode()});
            action.setExtraIgnoreSchedule(true);
            Launcher.sendActionToService(action, SamplingAgent.class);
        });
    }
}
