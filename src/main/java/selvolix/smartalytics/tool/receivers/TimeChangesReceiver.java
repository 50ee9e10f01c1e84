package selvolix.smartalytics.tool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.TimeFormatter;

import java.util.TimeZone;

public class TimeChangesReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Intents without a time-zone extra are ignored. TimeZone.getTimeZone returns GMT for an
        // unknown ID, and that is what gets applied.
        final String timeZone = intent.getStringExtra("time-zone");
        if(timeZone != null) {
            Logger2.log("execution", "timezone changed to " + timeZone, (byte) 2);
            final TimeZone tz = TimeZone.getTimeZone(timeZone);
            if(tz != null) {
                TimeFormatter.setTimeZone(tz);
            }
        }
    }
}
