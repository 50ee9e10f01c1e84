package selvolix.smartalytics.tool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import selvolix.smartalytics.actions.ModeChangeAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.integration.Launcher;

public class CallInBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Returns 32 only for off-hook. Any other state returns 0 and, when send is true, switches
     * mode 32 off. A missing state extra sends nothing. Exceptions are swallowed, so the flag
     * already set is still returned.
     */
    protected static int handleCallState(final Intent intent, final boolean send) {
        ModeChangeAction action = null;
        int modeFlag = 0;
        try {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if(state != null) {
                if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    action = new ModeChangeAction(32, true);
                    modeFlag = 32;
                }
                else {
                    action = new ModeChangeAction(32, false);
                }
            }
            if(action != null && send) {
                Launcher.sendActionToService(action, SupervisorAgent.class);
            }
        }
        catch(Exception e) {}
        return modeFlag;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        TraceLogger.trace("rcl");
        // Null intents are ignored.
        if(intent != null) {
            handleCallState(intent, true);
        }
    }

    /**
     * Prefers the sticky phone-state intent with send false, so nothing is dispatched. Otherwise
     * it falls back to TelephonyManager. A null context or any Throwable yields 0 unless the flag
     * was already set.
     */
    public static int getCallStateFlag(final Context context)
    {
        int modeFlags = 0;

        if(context == null) {
            return 0;
        }

        try {
            final Intent intent = context.registerReceiver(null, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            if(intent != null) {
                Logger2.log("TRACE", "in call crtst - using intent", (byte) 2);
                modeFlags = handleCallState(intent, false);
            }
            else {
                final TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                final int callState = telMan.getCallState();
                Logger2.log("TRACE", "in call crtst - telman " + callState, (byte) 2);
                if(callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    modeFlags = 32;
                }
            }
        }
        catch(Throwable t) {
            // failures while querying the call state are ignored
        }

        return modeFlags;
    }
}
