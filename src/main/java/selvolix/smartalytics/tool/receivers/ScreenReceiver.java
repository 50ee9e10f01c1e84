package selvolix.smartalytics.tool.receivers;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import selvolix.smartalytics.actions.ModeChangeAction;
import selvolix.smartalytics.battery.DisplayCollector;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.integration.Launcher;

public class ScreenReceiver extends FilteredReceiver
{
    public ScreenReceiver() {
        super(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT);
    }

    /**
     * Mode 256 is set only by USER_PRESENT. SCREEN_OFF clears it. SCREEN_ON never sets it and
     * clears it unless the display state reads 0. Other actions return 0 and send nothing.
     */
    protected static int handleScreenAction(final Intent intent, final boolean send)
    {
        final int f;
        ModeChangeAction action = null;
         switch (intent.getAction()) {
            default: f = 0; break;
            case Intent.ACTION_USER_PRESENT:
                action = new ModeChangeAction(256, true);
                f = 256;
                break;
            case Intent.ACTION_SCREEN_OFF:
                f = 0;
                action = new ModeChangeAction(256, false);
                break;
            case Intent.ACTION_SCREEN_ON:
                f = 0;
                final Integer displayStatus = ObjectUtils.callOrDefaultLogged(
                        () -> Integer.parseInt(
                                DisplayCollector.getInstance().screenState(null)
                        ), null
                );
                // A failed parse yields null, which counts as non-zero and so clears the mode.
                if(!Integer.valueOf(0).equals(displayStatus)) {
                    action = new ModeChangeAction(256, false);
                }
                break;
        }
        if((action != null && send)) {
            Launcher.sendActionToService(action, SupervisorAgent.class);
        }
        return f;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        super.onReceive(context, intent);
        TraceLogger.trace("rsc");
        handleScreenAction(intent, true);
    }

    /**
     * Starts by assuming 256 and clears it if the default display is not on or the keyguard
     * restricts input.
     */
    public static int getScreenState(Context context)
    {
        int screenModeFlag = 256;

        // Display.getState exists only from API 20. Older devices can check only whether the
        // screen is on, not the lock.
        if (Build.VERSION.SDK_INT >= 20) {
            final DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Logger2.log("TRACE", "disp crtst - using disp man", (byte) 2);
            // display off, or on but locked
            if(dm == null || (dm.getDisplay(Display.DEFAULT_DISPLAY).getState() != Display.STATE_ON
                    || ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode())) {
                screenModeFlag = 0;
            }
        }
        else {
            Logger2.log("TRACE", "disp crtst - using powman", (byte) 2);
            final PowerManager pwm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pwm.isScreenOn()) {
                screenModeFlag = 0;
            }
        }

        // Uses send false so this query dispatches nothing. The flag stays 0 when no sticky intent
        // comes back.
        if(screenModeFlag == 0) { // check by intent if no display mode collected so far
            Logger2.log("TRACE", "disp crtst - using intent", (byte) 2);
            final Intent intent = context.registerReceiver(null, new ScreenReceiver().getFilter());
            if(intent != null) {
                screenModeFlag = handleScreenAction(intent, false);
            }
        }
        return screenModeFlag;
    }
}
