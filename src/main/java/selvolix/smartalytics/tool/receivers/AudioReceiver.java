package selvolix.smartalytics.tool.receivers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import selvolix.smartalytics.battery.AudioMeasurement;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.BackgroundTasks;

public class AudioReceiver extends FilteredReceiver
{
    /**
     * Listens only for headset plug broadcasts.
     */
    public AudioReceiver() {
        super(AudioManager.ACTION_HEADSET_PLUG);
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        super.onReceive(context, intent);
        TraceLogger.trace("rau");
        // Listeners already ran synchronously in super; the headset intent itself is handled off
        // the receiver thread.
        BackgroundTasks.runInBackground(() -> AudioMeasurement.getInstance().onHeadsetIntent(intent));
    }
}
