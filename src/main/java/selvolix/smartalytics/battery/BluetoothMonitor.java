/*
 * Collects Bluetooth measurements for a lazily created singleton: adapter state, connected
 * profiles, the most recently connected device, the adapter address and whether an audio device is
 * connected. Broadcast intents passed to onBluetoothEvent keep a map of connected devices with
 * their connect times, and a set of addresses seen during discovery. refresh answers most keys at
 * once, but the device-count and signal keys start a discovery instead. A delayed reportSignal
 * call then stores the strongest signal and the count of distinct devices. State shared across
 * threads is kept in concurrent collections and volatile fields.
 */
package selvolix.smartalytics.battery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class BluetoothMonitor extends Measurement<Measurement.ValueProvider> {

	/**
	 * Strongest RSSI found in the current scan, in dBm. refresh sets it to Integer.MIN_VALUE only
	 * when the signal key is requested, so found devices can raise it; otherwise it is set to
	 * Integer.MAX_VALUE, which no short RSSI exceeds and which reportSignal's range check rejects.
	 */
	private volatile int maxRssi;
	private volatile boolean reportDeviceCount;
	/**
	 * Set only when loadBondedDevices runs to its end, so refresh retries the load while the
	 * adapter is off or the connect permission is missing.
	 */
	private volatile boolean bondedScanned;

	private Set<String> seenAddresses;
	private BluetoothAdapter adapter;
	private Set<String> keysOfInterest;

	private static BluetoothMonitor instance;

	private BluetoothMonitor() {

		// The device-count and signal codes get placeholder providers below because their values
		// are stored later by reportSignal, after discovery has run.
		super(
				StatusCode.CODE_404,
				StatusCode.CODE_405,
				StatusCode.CODE_407,
				StatusCode.CODE_406,
				StatusCode.CODE_415,
				StatusCode.CODE_419,
				StatusCode.CODE_420,
				StatusCode.CODE_601
		);

		register(StatusCode.CODE_404, this::getAdapterState);
		register(StatusCode.CODE_405, this::getConnectedProfiles);
		register(StatusCode.CODE_407, Measurement::emptyValue);
		register(StatusCode.CODE_406, this::getLastDeviceName);
		register(StatusCode.CODE_419, this::getLastDeviceAddress);
		register(StatusCode.CODE_420, this::getBluetoothAddress);
		register(StatusCode.CODE_415, Measurement::emptyValue);
		register(StatusCode.CODE_601, this::hasAudioDevice);

		seenAddresses = new ConcurrentSkipListSet<>();
		connectTimes = new ConcurrentHashMap<>();
		adapter = BluetoothAdapter.getDefaultAdapter();

		keysOfInterest = ObjectUtils.newHashSet(
				StatusCode.CODE_407.getCode(),
				StatusCode.CODE_415.getCode()
		);

		loadBondedDevices();
	}

	/**
	 * Maps each device believed connected to the elapsedRealtime at which it was recorded, and
	 * drives getLastDevice and hasAudioDevice.
	 */
	private Map<BluetoothDevice, Long> connectTimes;

	public static synchronized BluetoothMonitor getInstance() {
		if (instance == null) {
			instance = new BluetoothMonitor();
		}
		return instance;
	}

	/**
	 * Maps the intent action to a type, then handles only ACL connect and disconnect, discovery
	 * start and device found; other actions just return. Any exception, including a null action in
	 * the switch or a null device passed to ConcurrentHashMap.remove, is caught and logged.
	 */
	public void onBluetoothEvent(Intent i) {

		try {

			String action = i.getAction();

			Logger2.logObjects(">btprb bt action " + action);
			Logger2.logIntent(i);
			BluetoothDevice d = i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			try {
				if (d != null) Logger2.logObjects(">btprb device " + d.toString() + " " + d.getName());
			} catch (SecurityException se) {
				Logger2.logObjects(">btprb device " + d.toString());
			}

			final int TYPE_BT_ACL_CONNECTED = 0;
			final int TYPE_BT_ACL_DISCONNECTED = 1;
			final int TYPE_BT_DEVICE_FOUND = 2;
			final int TYPE_BT_DISCOVERY_STARTED = 3;
			final int TYPE_BT_DISCOVERY_FINISHED = 4;
			final int TYPE_BT_ACTION_STATE_CHANGED = 5;

			int type;
			switch (action) {
				case BluetoothDevice.ACTION_ACL_CONNECTED:
					type = TYPE_BT_ACL_CONNECTED;
					break;
				case BluetoothDevice.ACTION_ACL_DISCONNECTED:
					type = TYPE_BT_ACL_DISCONNECTED;
					break;
				case BluetoothDevice.ACTION_FOUND:
					type = TYPE_BT_DEVICE_FOUND;
					break;
				case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
					type = TYPE_BT_DISCOVERY_STARTED;
					break;
				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
					type = TYPE_BT_DISCOVERY_FINISHED;
					break;
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					type = TYPE_BT_ACTION_STATE_CHANGED;
					break;
				default:
					type = -1;
					break;
			}

			if (type == TYPE_BT_ACL_CONNECTED) {
				if (d != null)
					connectTimes.put(d, SystemClock.elapsedRealtime());
				return;
			}

			if (type == TYPE_BT_ACL_DISCONNECTED) {
				connectTimes.remove(d);
				return;
			}

			// A new discovery clears the seen addresses, so the device count covers only the
			// latest scan.
			if (type != TYPE_BT_DEVICE_FOUND) {
				if (type == TYPE_BT_DISCOVERY_STARTED) {
					Logger2.logObjects(">btprb bt discovering");
					seenAddresses.clear();
				}
				return;
			}

			try {

				// An RSSI of 0 is the default when the extra is absent, so such results count
				// neither as a signal nor as a seen device. Example: results of -70 and -60 dBm,
				// starting from MIN_VALUE, leave maxRssi at -60.
				short rssi = i.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
				if (d != null && rssi != 0) {
					Logger2.logObjects(">btprb device sig ", d.getAddress(), " ", (int) rssi, " dBm");
					if (maxRssi < rssi) maxRssi = rssi;
					seenAddresses.add(d.getAddress());
				}
			} catch (Throwable t1) {
			}

		} catch (Throwable t) {
			Logger2.logException(">btprb onEvent threw ", t);
		}
	}

	/**
	 * Reads the adapter's private mService field by reflection and calls getAddress on it. Any
	 * failure, or a null result, yields "N/A".
	 */
	public String getBluetoothAddress() {

		String result = "N/A";

		try {

			Object bluetoothService = ReflectionHelper.getField(BluetoothAdapter.class, adapter, "mService");
			if (bluetoothService != null) {

				Object address = ReflectionHelper.invokeMethod(
						bluetoothService.getClass(),
						bluetoothService,
						"getAddress",
						new Object[0]
				);

				if (address != null)
					result = address.toString();
			}

		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * Encodes the state as "3" when there is no adapter, "1" when it is enabled and "2" when it is
	 * disabled.
	 */
	public String getAdapterState() {

		if (adapter == null)
			return "3";

		return adapter.isEnabled() ? "1" : "2";
	}

	@Nullable
	public BluetoothDevice getLastDevice() {

		BluetoothDevice d = null;

		try {

			Long lastTime = null;
			for (Map.Entry<BluetoothDevice, Long> e : connectTimes.entrySet()) {
				if (lastTime == null) {
					d = e.getKey();
					lastTime = e.getValue();
				} else if (lastTime < e.getValue()) {
					d = e.getKey();
					lastTime = e.getValue();
				}
			}

			if (d != null) Logger2.logObjects(">btprb ",
					String.format("%s ( %s) connected %d s ago ",
							d.getAddress(),
							d.getName(),
							(SystemClock.elapsedRealtime() - lastTime) / 1000));

		} catch (Throwable t) {
			Logger2.logException(">btprb last device threw ", t);
		}

		return d;
	}

	public String getLastDeviceAddress() {

		BluetoothDevice d = getLastDevice();
		if (d != null) {
			String a = d.getAddress();
			if (a != null) return a;
		}
		return "N/A";
	}

	public String getLastDeviceName() {

		BluetoothDevice d = getLastDevice();
		return d != null ? d.getName() : "N/A";
	}

	/**
	 * Seeds connectTimes with bonded devices that the hidden isConnected method, called by
	 * reflection, reports as connected. On API levels above R it needs BLUETOOTH_CONNECT, and it
	 * returns early without that permission.
	 */
	public void loadBondedDevices() {

		try {

			if (adapter == null || !adapter.isEnabled()) {
				return;
			}

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R &&
					!PermissionUtils.isGranted("android.permission.BLUETOOTH_CONNECT")) {

				Logger2.logObjects(">bltprb can't retrieve bonded bluetooth devices (missing blt connect permission on SDK 31+) ");
				return;
			}

			Set<BluetoothDevice> devices = adapter.getBondedDevices();

			if (devices != null && !devices.isEmpty()) {

				// One timestamp for every device in this pass, so none of them ranks as more
				// recent than another.
				Long t = SystemClock.elapsedRealtime();

				for (BluetoothDevice d : devices) {

					Boolean connected = null;
					try {
						connected = (Boolean) ReflectionHelper.invokeMethod(BluetoothDevice.class, d, "isConnected",
								new Object[0]);
					} catch (Exception e) {}

					if ((connected != null) && connected) {

						BluetoothClass clz = d.getBluetoothClass();

						StringBuilder info = new StringBuilder()
								.append("device " + d.getAddress() + " (" + d.getName() + " ) ");
						if (clz != null)
							info.append(" : ").append(Integer.toHexString(clz.getMajorDeviceClass()))
									.append(" - ").append(Integer.toHexString(clz.getDeviceClass()));
						Logger2.logDebug(info.toString());
						connectTimes.put(d, t);
					}
				}
			}

			bondedScanned = true;

		} catch (Throwable t) {
			Logger2.logException(">bltprb initConnDev threw ",  t);
		}
	}

	/**
	 * Returns "YES" on the first tracked device whose major class is audio/video, and "NO" if
	 * there is none or on any exception.
	 */
	public String hasAudioDevice() {

		String has = "NO";
		try {
			for (BluetoothDevice d : connectTimes.keySet()) {
				BluetoothClass clz = d.getBluetoothClass();
				if (clz != null) {
					Logger2.logObjects(">btprb device "
							+ d.getAddress() + " ("
							+ d.getName() + " ) : "
							+ Integer.toHexString(clz.getMajorDeviceClass())
							+ " - " + Integer.toHexString(clz.getDeviceClass())
					);
					// Audio/video major class (headsets, headphones, speakers) is 1024
					if (clz.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
						has = "YES";
						break;
					}
				}
			}
		} catch (Throwable t) {}

		return has;
	}

	/**
	 * Polls profile ids 0 through 49 and returns "YES" if any reports STATE_CONNECTED. A missing
	 * connect permission is only logged; a resulting exception is swallowed and the answer stays
	 * "NO".
	 */
	public String getConnectedProfiles() {

		String validated = "NO";

		try {

			if (adapter == null || !adapter.isEnabled()) {
				return validated;
			}

			if (!PermissionUtils.isGranted("android.permission.BLUETOOTH_CONNECT")) {
				Logger2.logObjects(">btprb icCon: Missing BLuetooth Connect permission");
			}

			int connected = 0;
			for (int i = 0; i < 50; i++) {
				int s = adapter.getProfileConnectionState(i);
				if ((BluetoothAdapter.STATE_CONNECTED == s)) {
					Logger2.logObjects(">btprb connected profile id ", i);
					++connected;
				}
			}
			if (connected > 0) validated = "YES";

		} catch (Throwable t) {
		}

		return validated;
	}

	/**
	 * Runs after the delay set in startScan. It stops discovery, then stores each pending scan
	 * result once.
	 */
	void reportSignal() {

		try {

			adapter.cancelDiscovery();

			// Only a value in the open range (-128, 0) counts as a real reading, so the MIN_VALUE
			// and MAX_VALUE sentinels are never stored. Resetting to MAX_VALUE afterwards stops a
			// later run from storing it again.
			if (maxRssi > -128 && maxRssi < 0) {
				store(StatusCode.CODE_415.getCode(), maxRssi + " dBm");
				Logger2.logObjects(">btprb sig level", maxRssi);
				maxRssi = Integer.MAX_VALUE;
			}

			if (reportDeviceCount) {
				store(StatusCode.CODE_407.getCode(), String.valueOf(seenAddresses.size()));
				Logger2.logObjects(">btprb #devCount= " + seenAddresses.size());
				reportDeviceCount = false;
			}

		} catch (Throwable t) {
		}
	}

	/**
	 * If discovery is already running it is cancelled and this request is skipped, so no second
	 * reportSignal is scheduled. Otherwise, a successful start schedules reportSignal with a delay
	 * of 1800.
	 */
	public void startScan() {

		try {

			if (adapter == null || !adapter.isEnabled()) {
				Logger2.logObjects(">btprb scanning skipped, adapter disabled");
				return;
			}

			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
				Logger2.logObjects(">btprb scanning skipped, still discovering");
				return;
			}

			if (adapter.startDiscovery()) {
				SystemClock.elapsedRealtime();
				SamplingAgent.scheduleTask(this::reportSignal, 1800L);
			}

		} catch (Throwable t) {
		}
	}

	@Override
	public boolean refresh(Collection<String> keys) {

		// Re-fetches the adapter on every refresh, so an adapter that appears later is picked up.
		records.clear();

		adapter = BluetoothAdapter.getDefaultAdapter();
		if (!bondedScanned) loadBondedDevices();

		boolean scan = false;

		maxRssi = Integer.MAX_VALUE;
		for (String key : keys) {

			if (keysOfInterest.contains(key)) {
				if (StatusCode.CODE_415.getCode().equals(key)) {
					maxRssi = Integer.MIN_VALUE;
				} else if (StatusCode.CODE_407.getCode().equals(key)) {
					reportDeviceCount = true;
				}
				scan = true;
			} else {
				Measurement.ValueProvider p = measurementMethods.get(key);
				if (p != null) store(key, p.get());
			}
		}

		if (scan) startScan();
		return true;
	}
}
