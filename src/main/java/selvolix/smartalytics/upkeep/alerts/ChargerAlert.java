/*
 * Raises an alert when the device is charging but the battery level climbs too slowly. On each
 * battery-level measurement it stops unless the device is charging and the level is below 70. It
 * then measures the gain since the first sample BatteryStats holds and converts it to points per
 * hour. After at least two minutes, a rate under 0.2 notifies and sets the alert state. Any
 * exception in this chain is caught and logged, and that reading is dropped.
 */
package selvolix.smartalytics.upkeep.alerts;

import android.content.Context;
import android.os.BatteryManager;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import io.selvolix.zinny.R;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeep.model.WorkerConfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 *   	~ charger load
 *
 */
public class ChargerAlert extends MeasurementAlert<BatteryStats> {

	public ChargerAlert(String suffix) {
		super(suffix,
				BatteryStats.getInstance(),
				StatusCode.CODE_201.getCode(),
				AppTheme.getTintedDrawable( R.drawable.ic_battery_autonomy_v ),
				R.string.upkeep_title_common_alert,
				R.string.upkeep_alert_charger_description);

		this.notifTitleRes = R.string.upkeep_alert_charger_notif_title;
		this.config = loadConfig();
		this.batteryManager = (BatteryManager) Session.getSystemService(Context.BATTERY_SERVICE);

		// This extra parameter key is refreshed on BatteryStats each time the listener is
		// attached.
		this.parameterKeys = Arrays.asList(StatusCode.CODE_701.getCode());
	}

	protected BatteryManager batteryManager;

	protected Collection<String> parameterKeys;

	@Override
	protected void onListenerAttached() {

		BatteryStats.getInstance().refresh(parameterKeys);
	}

	protected boolean isCharging() {

		// Charging means the status property equals BATTERY_STATUS_CHARGING exactly, so any other
		// status ends the evaluation.
		return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
				== BatteryManager.BATTERY_STATUS_CHARGING;
	}

	@Override
	public void onMeasurement(MeasurementRecord data) {

		try {

			BatteryStats stats = BatteryStats.getInstance();
			String lastLevel = data.getParameterValue();

			// 1 charging ?
			if(!isCharging()) {

				return;
			}

			// 2 ceiling not reached ?
			Double lastLevelDouble = Parsers.parseDouble(lastLevel);
            // Levels of 70 or above end the check.
            if(lastLevelDouble >= 70) {

                return;
            }

			// 3 record start date and time
			String start = stats.getFirstTimestamp();
			Date startDate = BatteryStats.dateFormat.parse(start);

			// 4 record start battery level
			String iniLevel = stats.getFirstLevel();
			Double ini_level = Parsers.parseDouble(iniLevel);

			Logger2.logObjects("upk >scw level :", lastLevelDouble, " start ", start, " iniLevel ", ini_level);

			// 5 hourly gain
			long s_len = TimeUtils.ageOf(startDate.getTime());

			// The age is logged divided by 1000 as seconds, so it is handled as milliseconds.
			Logger2.logObjects(">upk >scw sessionLen [s]: ", s_len / 1000);

			double delta = lastLevelDouble - ini_level;
			// Sessions shorter than 120000 ms (two minutes) are skipped. A rate is therefore only
			// computed over at least two minutes, which also keeps the divisor non-zero.
			if(s_len < 120000) {

				return;
			}

			// The gain is scaled to one hour. One point over 600000 ms (ten minutes) gives 1 *
			// 3600000 / 600000 = 6 points per hour, well above the 0.2 floor.
			double hrChrgRate = delta * 3600000 / s_len;

			Logger2.logObjects(">upk  | scw hrChrgRate = ", hrChrgRate);
			// The state is set to 1 whenever a rate is computed, before the alert check may raise
			// it to 127.
			this.setState((byte) 1);

			// 6 alert ?
			if(hrChrgRate < 0.2 && isNotifDue()) {

				String txt = UiUtils.getString2(R.string.upkeep_alert_charger_notif_desc);

				Logger2.logObjects(">upk scw  showing notif ", txt);
				AlertManager.buildAlertNotification(this,
                    R.drawable.ic_close_32,
                    builder -> showNotification(builder, txt));

				this.setState((byte) 127);
			}
		}
		catch (Throwable t) {

			Logger2.logObjects("upk > scw - failed computing charging rate / ", t);
		}
	}
}
