/*
 * Checks cellular service. It needs telephony, fails when airplane mode switches off the cell
 * radio, and needs at least one SIM slot that reports ready. isApplicable or init must run first,
 * because call reads the context and cellManager that they set. When a ready SIM exists on API 18
 * or later, a signal reading is taken and the check completes with status "1" and RawValue "true".
 * The blocking cases complete with status "5" and a message shown to the user.
 */
package selvolix.smartalytics.connectivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.device.SystemSettings;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.apn.CellRecord;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CellularEval extends CallableEvaluation<String> {
	protected Context context;
	protected SimSlotCollector cellManager;

	public CellularEval() {
		super(10601);
		// Phone state and fine location are the permissions this check declares.
		String[] tags = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
		this.tags = tags;
	}

	@Override
	public boolean isApplicable(Context context) {
		if (!SimSlotCollector.hasTelephonyManager()) {
			subject = context.getString(StringRes2.err_unsupported_feature);
			return false;
		}
		init(context);
		return true;
	}

	public void init(Context context) {
		// The collector is fetched once and reused, while the context is replaced on every call.
		if (cellManager == null) {
			cellManager = SimSlotCollector.getInstance();
		}
		this.context = context;
	}

	@Nullable
	@SuppressLint("MissingPermission")
	public Integer getCellSignal() {
		// Cell info is refreshed for measurement code 504 only.
		ArrayList measurements = ObjectUtils.newArrayList(new String[]{StatusCode.CODE_504.getCode()});
		List<CellRecord> cellRecords = cellManager.updateCellInfo(measurements);
		Integer cachedCellSignal = null;
		if (cellRecords == null) return cachedCellSignal;

		// Only the first record's dbm is used; a null or empty list gives null.
		for (CellRecord info : cellRecords) {
			cachedCellSignal = info.dbm;
			Log.i("cell eval", info + " : " + cachedCellSignal);
			break;
		}
		return cachedCellSignal;
	}

	@Override
	public TestResult<String> call() throws Exception {
		markStart();
		if (!SimSlotCollector.hasTelephonyManager()) {
			completeWithStatus("5", "HardwareUnavailable", context.getResources().getString(StringRes2.err_unsupported_feature));
			return getResult();
		}
		boolean airplaneMode = SystemSettings.isAirplaneModeOn(context);
		List<String> airplaneConnectors = SystemSettings.getAirplaneModeRadios(context);
		// Airplane mode blocks the check only when the cell radio is among the radios it switches
		// off, so airplane mode that excludes the cell radio still proceeds.
		boolean airplaneBlocksCellular = airplaneConnectors.contains(SystemSettings.RadioNames.getCellRadio());
		if (airplaneMode && airplaneBlocksCellular) {
			String message = context.getString(StringRes2.warning_airplane_mode);
			completeWithStatus("5", "DeviceSetupUnsuitable", message);
			ActivityLauncher.broadcastAction(new MessageAction(message));
		} else {
			// Slots are refreshed before the scan, and the first ready slot ends the search.
			cellManager.refreshSlots();
			boolean foundUsableSlot = false;
			for (SimSlotCollector.SimSlot slot : cellManager.getSlotList()) {
				if (cellManager.isSimReady(slot)) {
					foundUsableSlot = true;
					break;
				}
			}
			if (!foundUsableSlot) {
				String message = context.getString(StringRes2.cellular_eval_error_no_sim);
				completeWithStatus("5", "DeviceSetupUnsuitable", message);
				ActivityLauncher.broadcastAction(new MessageAction(message));

			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					getCellSignal();

					completeWithMap("1", ObjectUtils.newHashMap("RawValue", Boolean.toString(true)));
				}

			}
		}
		return getResult();
	}
}
