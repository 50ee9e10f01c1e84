/*
 * Checks Bluetooth by running a device discovery and passing as soon as any device is found. call
 * registers StateReceiver, then either turns the adapter on and lets the receiver start scanning
 * once the state reaches on, or starts scanning right away. It then polls until a result exists or
 * the timeout runs out. A found-device event completes with status "1"; a failed scan start, an
 * exception or an empty wait gives a status "5" or "2" result. cleanup runs afterwards and turns
 * the adapter off only if this evaluation turned it on.
 */
package selvolix.smartalytics.connectivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.result.TestResult;

import java.util.Collections;

public class BluetoothEval extends CallableEvaluation<String> {
	protected BluetoothAdapter adapter;
	/**
	 * True only when call turned the adapter on, so cleanup restores the off state and leaves an
	 * adapter the user had on alone.
	 */
	protected boolean enabledByUs;
	protected StateReceiver receiver;

	public BluetoothEval() {
		super(10603);
		// Lists the runtime permissions that scanning and the device broadcasts need.
		tags=new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
	}

	@Override
	public boolean isApplicable(Context context) {
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			subject = context.getString(StringRes2.err_unsupported_feature);
			return false;
		}
		return true;
	}

	protected void cleanup() {
		if (receiver != null) {
			// Unregisters through the session context, the same context that call registered with.
			Session.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if (adapter != null) {
			if (enabledByUs) adapter.disable();
			adapter = null;
		}
	}

	boolean startScan() {
		boolean discovering = false;
		try {
			// Starting discovery can throw, for example without permission; that is logged and
			// treated as a failed start.
			discovering = adapter.startDiscovery();
		} catch (Throwable tScan) {
			Logger2.logObjects(">bteval scan threw ", tScan);
		}
		return discovering;
	}

	@Override
	@SuppressLint("MissingPermission")
	public TestResult<String> call() throws Exception {
		adapter = BluetoothAdapter.getDefaultAdapter();
		Context context = Session.getContext();
		if (adapter == null) {
			completeWithStatus("5", "HardwareUnavailable", context.getString(StringRes2.err_unsupported_feature));
			return getResult();
		}

		try {
			int state = adapter.getState();
			// The receiver is registered before enabling so that the STATE_ON broadcast that
			// starts the scan is not missed.
			receiver = new StateReceiver();
			IntentFilter filter = receiver.createFilter();
			context.registerReceiver(receiver, filter);

			if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
				enabledByUs = true;
				adapter.enable();
			} else {
				if (!startScan()) {
					String message=UiUtils.getString2(StringRes2.bluetooth_eval_error_discovery_failed);
					completeWithStatus("5", "DeviceSetupUnsuitable", message);
					ActivityLauncher.broadcastAction(new MessageAction(message));
					return getResult();
				}
			}

			long started = SystemClock.elapsedRealtime();
			// A timeoutMs of 100 or less falls back to 7000 ms; e.g. 0 gives 7000 ms, about 70
			// polls of 100 ms each.
			long timeout = timeoutMs > 100 ? timeoutMs : 7000;
			while (result == null) {
				if (TimeUtils.elapsedSince(started) >= timeout) break;
				Thread.sleep(100);

			}
		} catch (Exception e) {
			Logger2.logObjects(">blteval ex: ", e);
			completeWithStatus("2", "Exception", e.toString());
		} finally {
			cleanup();
		}
		// A run still without a result after the wait is reported as an unfavourable environment.
		if (result == null) {
			completeWithStatus("5", "UnfavorableEnvironment", UiUtils.getString2(StringRes2.bluetooth_eval_discovery_timeout));
		}

		return getResult();
	}


	public void onDeviceFound(Intent i) {
		completeWithMap("1", Collections.EMPTY_MAP);
	}

	class StateReceiver extends BroadcastReceiver {
		public IntentFilter createFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			return filter;
		}

		@Override
		@SuppressLint("MissingPermission")
		public void onReceive(Context context, Intent intent) {
			Log.i("", "recv intent " + (intent != null ? intent.toString() : "[0!]"));

			String action = intent != null ? intent.getAction() : null;
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				// Scanning starts on each transition to on, and other states are ignored; a
				// missing state extra counts as off.
				boolean enableAndDiscover = state == BluetoothAdapter.STATE_ON;
				if (enableAndDiscover) {
					startScan();
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				onDeviceFound(intent);
			}
		}
	}
}
