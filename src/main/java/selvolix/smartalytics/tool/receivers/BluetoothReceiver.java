package selvolix.smartalytics.tool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selvolix.smartalytics.battery.BluetoothMonitor;
import selvolix.smartalytics.diagnostics.TraceLogger;

/**
 * Not a FilteredReceiver, so it has no listeners. Every intent goes straight to BluetoothMonitor
 * on the receiving thread.
 */
public class BluetoothReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        TraceLogger.trace("rbl");
        BluetoothMonitor.getInstance().onBluetoothEvent(intent);
    }
}
