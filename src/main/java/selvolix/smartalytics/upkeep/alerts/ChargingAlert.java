/*
 * Warns when the device keeps charging after the battery level reaches a set percentage,
 * cghLevelThreshold, which defaults to 80. onMeasurement parses the level from the record and asks
 * BatteryManager whether the battery is charging at that moment. On a match it builds a
 * notification through the base showNotification and sets state 127. The card adds one editable
 * level row, and onListenerAttached accepts only values from 1 to 100 from it.
 */
package selvolix.smartalytics.upkeep.alerts;

import android.content.Context;
import android.os.BatteryManager;

import androidx.annotation.Nullable;

import selvolix.smartalytics.cards2.ConfigEditItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.alerts.AlertManager;

import com.google.gson.JsonPrimitive;

public class ChargingAlert extends MeasurementAlert<BatteryStats>{

    protected BatteryManager batteryManager;

    protected ConfigEditItem levelRow;

    public ChargingAlert(String category) {

        super(category, BatteryStats.getInstance(), StatusCode.CODE_201.getCode(),
                AppTheme.getTintedDrawable(DrawableRes2.ic_charging_v), StringRes2.upkeep_title_common_alert,
                StringRes2.upkeep_alert_charging_level_description);

        notifTitleRes = StringRes2.upkeep_alert_charger_notif_title;

        config = this.loadConfig(
                new Pair("cghLevelThreshold", new JsonPrimitive(80))
        );

        // Used by isCharging, so the charging status comes from the system, not from the record.
        batteryManager = (BatteryManager)Session.getSystemService(Context.BATTERY_SERVICE);
    }
    @Override
    protected void onListenerAttached(){

        Integer threshold = ThreadHelper.callSafely(
                () -> Integer.parseInt(levelRow.getValue())
                , (error) -> {Logger2.logObjects(error);}
        );
        // Out-of-range or unparsable input such as 0, 150 or "abc" puts the stored threshold back
        // into the field instead of saving.
        if( threshold != null && threshold > 0 && threshold <= 100){

            config.put("cghLevelThreshold", new JsonPrimitive(threshold));
        }
        else{
            levelRow.valueEdit.setText("" + getThreshold());
        }

    }

    @Nullable
    protected Integer getThreshold(){

        return ThreadHelper.callSafely(
                () -> config.get("cghLevelThreshold").getAsInt()
                , (error) -> {Logger2.logObjects(error);}
        );
    }
    protected boolean isCharging(){
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) == BatteryManager.BATTERY_STATUS_CHARGING;
    }
    @Override
    public void onMeasurement(MeasurementRecord record) {

        Double level = ThreadHelper.callSafely(
                () -> Parsers.parseDouble(record.getParameterValue())
                , null
        );

        Logger2.logObjects("upk > bwc - chg? ", isCharging(), " | level : ", level);
        Integer threshold = getThreshold();

        setState((byte) 1);
        // Needs a level, a threshold and a charging device: level 85 with threshold 80 while
        // charging gives state 127, and the same level while not charging leaves state 1.
        if(level != null && threshold != null && isCharging() && level >= threshold){

            String message = formatMessage("you should stop charging the device");

            // Only the notification is throttled; the state is raised to 127 whether or not one is
            // sent.
            if(isNotifDue()){
                AlertManager.buildAlertNotification(this, DrawableRes2.ic_close_32, (builder) ->{
                    showNotification(builder, message);
                });
            }
            setState((byte) 127);

        }

    }
    @Override
    protected void bindExtras(DeviceWatcherCard card){
            levelRow = new ConfigEditItem();
            levelRow.bind("Optimal charging level", getThreshold(), "%");
            // Edits go straight into config as integers through ValueSaver.
            levelRow.listener = new ValueSaver(config, "cghLevelThreshold", Integer::parseInt);


            card.detailsGroup.addView(levelRow.getView());
    }
}
