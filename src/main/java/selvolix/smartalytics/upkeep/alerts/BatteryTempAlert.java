/*
 * Warns about battery temperature from measurement records, using two thresholds held in config:
 * ewTemp for an early warning and hwTemp for a critical one, with defaults of 50 and 55.
 * onMeasurement parses the reading and sets the state to 1, 31 or 127. When there is a message and
 * isNotifDue allows it, onMeasurement also builds a notification that opens AlertsActivity.
 * bindExtras adds the current temperature and two editable rows whose ValueSavers write into the
 * same config. onListenerAttached copies the rows' text back and restores the stored value when
 * the text is not an integer.
 */
package selvolix.smartalytics.upkeep.alerts;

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
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.upkeep.activity.AlertsActivity;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.alerts.AlertManager;

import com.google.gson.JsonPrimitive;

public class BatteryTempAlert extends MeasurementAlert<BatteryStats> {

    /**
     * Early and high warning rows, created in bindExtras and read by onListenerAttached, so they
     * are null until a card has been built.
     */
    protected ConfigEditItem ewRow;
    protected ConfigEditItem hwRow;

    protected String unitLabel;
    protected int orangeColor;
    protected int redColor;

    public BatteryTempAlert(String category) {

        super(category, BatteryStats.getInstance(), StatusCode.CODE_204.getCode(),
                AppTheme.getTintedDrawable(DrawableRes2.ic_battery_temperature_v), StringRes2.upkeep_title_common_alert,
                StringRes2.upkeep_alert_battery_temp_description);

        notifTitleRes = StringRes2.upkeep_alert_battery_temp_notif_title;

        Integer ewDefault = 50;
        Integer hwDefault = 55;

        config = loadConfig(
                new Pair("ewTemp", new JsonPrimitive(ewDefault)),
                new Pair("hwTemp", new JsonPrimitive(hwDefault))
        );

        // Unit text shown beside both rows and appended to the early-warning message.
        unitLabel = UiUtils.getString2(StringRes2.unit_degree_celsius);
        UiUtils.getColor(ColorRes2.green_dull);
        orangeColor = UiUtils.getColor(ColorRes2.orange);
        redColor = UiUtils.getColor( ColorRes2.red);


    }
    @Override
    protected void onListenerAttached(){

        Integer ew = ThreadHelper.callSafely(
                () -> Integer.parseInt(ewRow.getValue())
                , (error) -> {Logger2.logObjects(error);}
        );
        // Text that Integer.parseInt rejects, such as "50.5" or an empty field, leaves config
        // untouched and rewrites the field with the stored threshold.
        if(ew != null){

            config.put("ewTemp", new JsonPrimitive(ew));
        }
        else{
            ewRow.valueEdit.setText("" + getEwThreshold());
        }

        Integer hw = ThreadHelper.callSafely(
                () -> Integer.parseInt(hwRow.getValue())
                , (error) -> {Logger2.logObjects(error);}
        );
        if(hw != null){

            config.put("hwTemp", new JsonPrimitive(hw));
        }
        else{
            hwRow.valueEdit.setText("" + getHwThreshold());
        }

        Logger2.logObjects("upk >btw - updated watcher config [t1, t2]: ", ew, " ", hw);

    }

    @Nullable
    Integer getEwThreshold(){

        // Null when the key is missing or does not hold a number; callers then skip that
        // threshold.
        return ThreadHelper.callSafely(
                () -> config.get("ewTemp").getAsInt()
                , (error) -> {Logger2.logObjects(error);}
        );
    }

    @Nullable
    Integer getHwThreshold(){

        return ThreadHelper.callSafely(
                () -> config.get("hwTemp").getAsInt()
                , (error) -> {Logger2.logObjects(error);}
        );
    }
    @Override
    public void onMeasurement(MeasurementRecord record) {

        Double tempDegrees = ThreadHelper.callSafely(
                () ->  Parsers.parseDouble(record.getParameterValue())
                , (error) -> {Logger2.logObjects(error);});

        String message = null;

        Logger2.logObjects("upk >btw - temp: ", tempDegrees);

        // An unparsable reading leaves the state unchanged and sends no notification.
        if(tempDegrees != null) {

            Integer hw = getHwThreshold();
            //1st: enabled flag in any case, even if temp is not gathered

            setState((byte) 1);
            // Critical is checked first, so a reading above both thresholds reports only the
            // critical message. With the defaults, 56 gives state 127, 52 gives state 31 with the
            // warm message, and 45 leaves state 1 with no message.
            if(hw != null && tempDegrees >= hw) {

                message = formatMessage(" critical temperature: ", Formats.formatDoubleFixed(tempDegrees, 2), " degrees.");

                setState((byte) 127);
            }
            else{
                Integer ew = getEwThreshold();
                // A null high threshold falls through to here, so the early warning still works
                // without one.
                if(ew != null && tempDegrees >= ew){

                    message = formatMessage(" battery getting warm ( ", Formats.formatDoubleFixed(tempDegrees, 2), unitLabel, ")");

                    setState((byte) 31);
                }
            }

            if(message != null && isNotifDue()){

                // Copies message into an effectively final local so the builder lambda can capture
                // it.
                String msg = message;

                AlertManager.buildAlertNotification(this, DrawableRes2.ic_close_32, (b) -> {

                     b.setContentText(msg);
                    Intent intent = new Intent(Session.getContext(), AlertsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    b.setContentIntent(IntentFactory.activityPendingIntent(1, intent, 0));
                });
            }
        }
    }
    @Override
    protected void bindExtras(DeviceWatcherCard card) {

        // The temperature text is read once when the card is built and does not change with later
        // measurements.
        String temp = BatteryStats.getInstance().getTemperatureText();
        TextView currentTemperature = ViewFactory.createTextView(Formats.format2("%s: %s",
                UiUtils.getString2(StringRes2.battery_temp_current),temp ) , AlertManager.getCfgTextSize(), Color.BLACK);
        card.detailsGroup.addView(currentTemperature);

        ewRow = new ConfigEditItem();
        ewRow.bind(UiUtils.getString2(StringRes2.battery_temp_early_warn), config.get("ewTemp").getAsInt(), unitLabel);
        ewRow.valueEdit.setTextColor(orangeColor);
        ewRow.valueText.setTextColor(orangeColor);
        // Edits are stored as integers in the same config object that onMeasurement reads, so a
        // saved edit applies from the next measurement.
        ewRow.listener = new ValueSaver(config, "ewTemp", Integer::parseInt);

        card.detailsGroup.addView(ewRow.getView());

        hwRow = new ConfigEditItem();
        hwRow.bind(UiUtils.getString2(StringRes2.battery_temp_high_warn), config.get("hwTemp").getAsInt(), unitLabel);
        hwRow.valueEdit.setTextColor(redColor);
        hwRow.valueText.setTextColor(redColor);
        hwRow.listener = new ValueSaver(config, "hwTemp", Integer::parseInt);

        card.detailsGroup.addView(hwRow.getView());

    }
}
