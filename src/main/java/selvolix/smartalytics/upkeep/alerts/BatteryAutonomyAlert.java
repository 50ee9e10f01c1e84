/*
 * Warns when the battery's estimated minutes of charge left drop below one of two user-set
 * thresholds. On each battery-level measurement, onMeasurement scales the discharge-based autonomy
 * estimate by the current level. It compares the result with the low threshold first and then with
 * the early one, setting the alert state and posting a notification when one is crossed. Both
 * thresholds live in the shared config object. bindExtras shows them as editable rows, and
 * onListenerAttached copies valid row values back into config, so bindExtras must have created the
 * rows before the listener is attached.
 */
package selvolix.smartalytics.upkeep.alerts;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ConfigEditItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import io.selvolix.zinny.R;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * 		~ battery autonomy alert (estimated time left on discharge)
 *
 */
public class BatteryAutonomyAlert extends MeasurementAlert<BatteryStats> {


	public BatteryAutonomyAlert(String suffix) {

		super(suffix,
			  BatteryStats.getInstance(),			// statistics
			  StatusCode.CODE_201.getCode(),        // battery level
			  AppTheme.getTintedDrawable(R.drawable.ic_accelerometer_v),
			  R.string.upkeep_title_common_alert,
			  R.string.upkeep_alert_battery_auto_description);

		// Defaults are 180 minutes for the early warning and 90 for the low one. The early value
		// must stay above the low one for the early band to be reachable, because the low check
		// runs first and takes every reading below both.
		this.config = loadConfig(new Pair<String, JsonElement>("ewAutonomy", new JsonPrimitive(180)),
						 		 new Pair<String, JsonElement>("lowAutonomy", new JsonPrimitive(90)));

        this.unitLabel = UiUtils.getString2(R.string.unit_minutes);

        this.earlyColor = UiUtils.getColor(R.color.orange);
        this.lowColor = UiUtils.getColor(R.color.red);

	}

	// ~ child data
	protected ConfigEditItem earlyRow, lowRow;

	protected String unitLabel;

	protected int earlyColor;
	protected int lowColor;

    @Override
    protected void onListenerAttached() {

        // This overrides the base hook without calling it, so the base tracking call is not made
        // here. A row value that parses as an integer replaces the stored threshold; otherwise the
        // row text is reset to the stored value, so "abc" becomes "180" under the defaults.
        Integer ewCreated = ThreadHelper.callSafely(() -> Integer.parseInt( earlyRow.getValue()),
                Logger2::logObjects);

        if(ewCreated != null) {

            this.config.put("ewAutonomy", new JsonPrimitive(ewCreated));
        }
        else {

            earlyRow.valueEdit.setText( earlyThreshold()+"");
        }

        Integer lowCreated = ThreadHelper.callSafely(() -> Integer.parseInt( lowRow.getValue()),
                Logger2::logObjects);

        if(lowCreated != null) {

            this.config.put("lowAutonomy", new JsonPrimitive(lowCreated));
        }
        else {

            lowRow.valueEdit.setText( lowThreshold()+"");
        }

        Logger2.logObjects("upk >btw - updated watcher config [t1, t2]: ", ewCreated, " ", lowCreated);
    }

    /**
     * The lookup runs inside callSafely, and callers treat a null result as no threshold.
     */
    Integer earlyThreshold() {

		return ThreadHelper.callSafely(() -> this.config.get("ewAutonomy").getAsInt(),
										Logger2::logObjects );
	}

	Integer lowThreshold() {

		return ThreadHelper.callSafely(() -> this.config.get("lowAutonomy").getAsInt(),
										Logger2::logObjects );
	}

    // ~ estimated autonomy [minutes]
    @Nullable
	Integer currentAutonomy() {

		// The parsed discharge-rate value is taken as hours and floored to whole minutes, so 2.5
		// becomes 150; a null parse gives null.
		Double autHrs = Parsers.parseDouble(BatteryStats.getInstance().getDischargeRate(0L));
		return (autHrs != null ? ((Integer) ObjectUtils.floor(autHrs * 60)) : null);
	}

    @Override
    public void onMeasurement(MeasurementRecord data) {

		Double level = ThreadHelper.callSafely(() -> Parsers.parseDouble(data.getParameterValue()),
										Logger2::logObjects);
		Integer autonomy = currentAutonomy();

		Logger2.logObjects("upk >ctw - autonomy [mins] ", autonomy);


		// Nothing is evaluated unless both the level and the autonomy estimate are known.
		if(level != null && autonomy != null) {

			// charge remaining [minutes]
			int remaining = ObjectUtils.floor(level * autonomy / 100);

			// notification
			Integer low = lowThreshold();
			// remaining is the level's percentage of the full autonomy, floored. Level 50 with
			// autonomy 240 gives 120 minutes: not below the default low of 90, but below the early
			// 180, so the state becomes 31 and text is set.
			String text = null;

			// update state
			this.setState((byte) 1);

			// confirm low
			if(low != null && remaining < low) {

				// The minute count is converted to milliseconds for formatDuration. The low case
				// takes precedence because the early check sits in the else branch.
				text = "Battery autonomy warning ! time left " + Formats.formatDuration(remaining * 60 * 1000, false);

				this.setState((byte) 127);
			}
			// confirm early warning
			else {

				// The early threshold is read only when the low check did not fire.
				Integer early = earlyThreshold();
				if(early != null && remaining < early) {
					text = "Battery autonomy warning ! time left " + Formats.formatDuration(remaining * 60 * 1000, false);

					this.setState((byte) 31);
				}
			}

			final String text2 = text;
			// The state is updated even when no notification goes out. text2 is an effectively
			// final copy for the lambda, and isNotifDue decides whether this reading may notify.
			if(text != null && isNotifDue())
				AlertManager.buildAlertNotification(this,
													R.drawable.ic_close_32,
													builder -> showNotification(builder, text2));
		}
	}

	// ~ bind extras (config thresholds)
	@Override
	protected void bindExtras(DeviceWatcherCard card) {

		// early threshold
		earlyRow = new ConfigEditItem();
		// The row starts from the stored value. Its ValueSaver writes integer edits back under the
		// same key that onListenerAttached and earlyThreshold use.
		earlyRow.bind(UiUtils.getString2(R.string.autonomy_early_warn), config.get("ewAutonomy").getAsInt(), unitLabel );
		earlyRow.valueEdit.setTextColor(earlyColor);
		earlyRow.listener = new ValueSaver(config, "ewAutonomy", Integer::parseInt);
		earlyRow.valueText.setTextColor(earlyColor);
		card.detailsGroup.addView( earlyRow.getView() );

		// low threshold
		lowRow = new ConfigEditItem();
		// Same wiring as the early row, using the low key and the red color.
		lowRow.bind(UiUtils.getString2(R.string.autonomy_low_warn), config.get("lowAutonomy").getAsInt(), unitLabel );

		lowRow.valueEdit.setTextColor(lowColor);
		lowRow.valueText.setTextColor(lowColor);

		lowRow.listener = new ValueSaver(config, "lowAutonomy", Integer::parseInt);
		card.detailsGroup.addView( lowRow.getView() );
	}
}
