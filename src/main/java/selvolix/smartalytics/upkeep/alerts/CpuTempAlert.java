/*
 * Watches CPU temperature readings and raises a warning state or a notification when a reading
 * crosses one of two configurable thresholds. The thresholds live in the JSON config under
 * "earlyTemp" and "highTemp". bindExtras builds one editable row for each threshold.
 * onListenerAttached reads those rows back into the config, so bindExtras has to run first,
 * because the row fields are assigned nowhere else. onMeasurement parses each reading and checks
 * it against the stored thresholds, high first. It sets the state byte and, when a notification is
 * due, posts one that opens AlertsActivity.
 */
package selvolix.smartalytics.upkeep.alerts;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ConfigEditItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.upkeep.activity.AlertsActivity;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class CpuTempAlert extends MeasurementAlert<DeviceInfo> {

    /**
     * Edit rows for the two thresholds; null until bindExtras creates them.
     */
    protected ConfigEditItem earlyRow, highRow;
    /**
     * Text colours for the early row (orange) and the high row (red), resolved once in the
     * constructor.
     */
    protected int orangeColor, redColor;
    protected String unit;

    public CpuTempAlert(String prefix) {
        super(prefix, new DeviceInfo(), StatusCode.CODE_213.getCode(),
                AppTheme.getTintedDrawable(DrawableRes2.ic_battery_temperature_v),
                StringRes2.upkeep_alert_cpu_temp_title,
                StringRes2.upkeep_alert_cpu_temp_description);

        notifTitleRes = StringRes2.upkeep_alert_cpu_temp_notif_title;

        // Supplies 55 and 65 as the starting values for the early and high thresholds, both in the
        // same unit shown by the rows.
        config = loadConfig(new Pair<String, JsonElement>("earlyTemp", new JsonPrimitive(Integer.valueOf(55))),
                new Pair<String, JsonElement>("highTemp", new JsonPrimitive(Integer.valueOf(65))));
        unit = UiUtils.getString2(StringRes2.unit_degree_celsius);
        unit = UiUtils.getString2(StringRes2.unit_degree_celsius);
        int greenColor = UiUtils.getColor(ColorRes2.green_dull);
        orangeColor = UiUtils.getColor(ColorRes2.orange);
        redColor = UiUtils.getColor(ColorRes2.red);
    }

    /**
     * Copies the edited row values into the config. When a row's text yields no integer, the field
     * is reset to the stored threshold, so it never shows a value that was not saved. If the
     * stored value also can't be read, the field shows the text "null".
     */
    @Override
    protected void onListenerAttached() {
        Integer t1  = ThreadHelper.callSafely(()-> Integer.parseInt(earlyRow.getValue()),
                Logger2::logObjects);

        if (t1 != null) {
            config.put("earlyTemp", new JsonPrimitive(t1));
        } else {
            earlyRow.valueEdit.setText(getEarlyTempThreshold() + "");
        }

        Integer t2 = ThreadHelper.callSafely(()-> Integer.parseInt(highRow.getValue()),
                Logger2::logObjects);

        if (t2 != null) {
            config.put("highTemp", new JsonPrimitive(t2));
        } else {
            highRow.valueEdit.setText(getHighTempThreshold() + "");
        }

        Logger2.logObjects("upk >btw - updated watcher config [t1, t2]: ", t1, " ", t2);
    }

    /**
     * Yields null instead of throwing when the key is missing or not an integer. Callers then skip
     * that threshold.
     */
    @Nullable
    Integer getEarlyTempThreshold() {
        return ThreadHelper.callSafely(()->config.get("earlyTemp").getAsInt(),
                Logger2::logObjects);
    }

    @Nullable
    Integer getHighTempThreshold() {
        return ThreadHelper.callSafely(()->config.get("highTemp").getAsInt(),
                Logger2::logObjects);
    }

    /**
     * Maps a reading to a state: 1 for normal, 31 at or above the early threshold, 127 at or above
     * the high one. With the defaults, 50.0 gives 1 and no message, 60.0 gives 31, and 70.0 gives
     * 127. The high check comes first, so 70.0 never takes the early branch.
     */
    @Override
    public void onMeasurement(MeasurementRecord measurementRecord) {

        // parse temperature string
        Double temp = ThreadHelper.callSafely(()-> Parsers.parseDouble(measurementRecord.getParameterValue()),
                Logger2::logObjects);

        Logger2.logObjects("upk >ctw - temp: ", temp);
        if (temp != null) {
            String msg = null;
            Integer high = getHighTempThreshold();
            // The early threshold is only fetched, inside the else-if condition, when the high
            // branch was not taken.
            Integer early = null;
            setState((byte) 1);

            if (high != null && temp >= high) {
                msg = " critical temperature: " + Formats.formatDoubleFixed(temp,2) + " degrees @ " + getTimestamp();
                setState((byte) 127);
            }else if ( ( early = getEarlyTempThreshold() ) != null && temp >= early) {
                msg = " CPU getting warm ( " + Formats.formatDoubleFixed(temp,2)
                        + unit + ") @ " + getTimestamp();
                setState((byte) 31);
            }

            // A final copy of the message, so the notification lambda can capture it.
            final String message = msg;
            // A notification needs both a message, meaning a threshold was reached, and
            // isNotifDue. A normal reading only resets the state.
            if ( message != null && isNotifDue()) {
                AlertManager.buildAlertNotification(this, DrawableRes2.ic_close_32, (builder)-> {
                    builder.setContentText(message);
                    Intent i = new Intent(Session.getContext(), AlertsActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an open AlertsActivity instead of stacking
                    // a new one. NEW_TASK is needed because the intent is built from the session
                    // context, not from an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pi = IntentFactory.activityPendingIntent(1, i, 0);
                    builder.setContentIntent(pi);
                });
            }
        }
    }

    /**
     * Adds a line with the current CPU temperature, then one row per threshold. Each row's
     * ValueSaver parses the entered text with Integer.parseInt and stores it under the same config
     * key that the getters read.
     */
    @Override
    protected void bindExtras(DeviceWatcherCard view) {
        String currentTemp = DeviceInfo.getCpuTemperature();
        TextView summary = ViewFactory.createTextView(Formats.format2("%s: %s",
                UiUtils.getString2(StringRes2.cpu_temp_current), currentTemp),
                AlertManager.getCfgTextSize(), Color.BLACK);

        view.detailsGroup.addView(summary);

        earlyRow = new ConfigEditItem();
        earlyRow.bind(UiUtils.getString2(StringRes2.temp_early_warn), config.get("earlyTemp"), unit);
        earlyRow.valueEdit.setTextColor(orangeColor);
        earlyRow.valueText.setTextColor(orangeColor);
        earlyRow.listener = new ValueSaver(config, "earlyTemp", Integer::parseInt);
        view.detailsGroup.addView(earlyRow.getView());

        highRow = new ConfigEditItem();
        highRow.bind(UiUtils.getString2(StringRes2.temp_high_warn), config.get("highTemp"), unit);
        highRow.valueEdit.setTextColor(redColor);
        highRow.valueText.setTextColor(redColor);
        highRow.listener = new ValueSaver(config, "highTemp", Integer::parseInt );
        view.detailsGroup.addView(highRow.getView());
    }
}
