/*
 * Waits for a power source that matches chargeFlags. attach registers a receiver for battery and
 * power broadcasts, and each broadcast updates the instruction text. The first matching connection
 * sets status "1", reports it and unregisters the receiver.
 */
package selvolix.smartalytics.autonomy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.KeyValue;

import java.util.Collections;

public class ChargingEvalTask extends EvalPresenter<ManagedEvaluation, Void> {
    /**
     * Bitmask of BatteryManager plug types that count as a pass; a wireless bit switches the texts
     * to the wireless variants.
     */
    protected int chargeFlags;
    protected boolean powerConnected;
    protected ChargingEvalTask.PowerReceiver receiver;

    public ChargingEvalTask(ManagedEvaluation eval, int chargeFlags) {
        super(eval);
        started = false;
        this.chargeFlags = chargeFlags;
    }

    public static IntentFilter createFilter() {
        IntentFilter batteryIntFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryIntFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryIntFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return batteryIntFilter;
    }

    @Override
    protected void runCheck() {
        // Completes with the current status and no extra data.
        evaluation.completeWithMap(statusCode, Collections.EMPTY_MAP);
    }

    /**
     * True when the accepted plug types include wireless charging.
     */
    public boolean isWireless() {
        return (chargeFlags & BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0;
    }

    /**
     * Safe to call more than once: the receiver is cleared after the first unregistration.
     */
    public void unregisterReceiver() {
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void attach(Context ctx, ActivityHolder<KeyValue, ?> ah) {
        super.attach(ctx, ah);
        publishStatus();
        BatteryManager batterymanager = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
        receiver = new ChargingEvalTask.PowerReceiver();
        IntentFilter batteryIntFilter = createFilter();
        // Battery-changed is a sticky broadcast, so onReceive fires right away with the current
        // plug state; an already connected charger passes at once.
        ctx.registerReceiver(receiver, batteryIntFilter);
        int titleId = isWireless() ? StringRes2.charging_wireless_eval_title : StringRes2.charging_eval_title;
        publish("prsTitle", UiUtils.getString2(titleId));
        int descriptionId = isWireless() ? StringRes2.wireless_charging_eval_instruction : StringRes2.charging_eval_instruction;
        publish("prsDescription", UiUtils.getString2(descriptionId));
        if (!isWireless()) {
            KeyValue animationKv = new KeyValue("prsAnimationShow", "ani_charger.json");
            resultSink.accept(animationKv);
        }
        startTimer();
    }

    @Override
    public void reset() {
        super.reset();
    }

    boolean handlePowerIntent(Intent intent) {
        // Zero means unplugged. Any overlap between the plug type and chargeFlags counts as
        // connected.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        boolean isConnected = (plugged & chargeFlags) != 0;
        int descriptionId;
        if (isWireless()) {
            descriptionId = (plugged == 0 || (plugged & BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0)
                            ? StringRes2.charging_wireless_eval_instruction
                            : StringRes2.charging_wireless_eval_wrong_charger;
        } else {
            // For a wired test, the wrong-charger text appears only for wireless power. For
            // example, plugged set to wireless with flags USB|AC is not connected and shows the
            // warning.
            descriptionId = (plugged == 0 || (plugged & BatteryManager.BATTERY_PLUGGED_WIRELESS) == 0)
                            ? StringRes2.charging_eval_instruction
                            : StringRes2.charging_eval_wrong_charger;
        }
        ThreadHelper.runOnMainThread(() -> publish("prsDescription", UiUtils.getString2(descriptionId)));
        return isConnected;
    }

    class PowerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            powerConnected = handlePowerIntent(intent);
            if (powerConnected) {
                // This branch runs only when a charger is connected, so statusCode becomes "1".
                statusCode = powerConnected ? "1" : "4";
                // A status is reported only while the evaluation has no result yet.
                if (evaluation != null && !evaluation.hasResult()) {
                    ThreadHelper.runOnMainThread(() -> onStatus(statusCode));
                }
                if (receiver != null) {
                    unregisterReceiver();
                }
            }
        }
    }
}
