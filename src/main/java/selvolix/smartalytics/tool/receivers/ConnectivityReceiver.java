package selvolix.smartalytics.tool.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import selvolix.smartalytics.actions.TrackingAction;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.integration.Launcher;

public class ConnectivityReceiver extends FilteredReceiver
{
    public ConnectivityReceiver() {
        super(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        TraceLogger.trace("rcn");
        super.onReceive(context, intent);
          // Listeners are notified on every change. The tracking action is sent only while
          // DeviceMonitorService is running.
          if(DeviceMonitorService.isRunning()) {
              Launcher.sendActionToService(new TrackingAction(), SupervisorAgent.class);
          }
    }
}
