/*
 * Gathers device and system facts (build fields, Android ID, locale, boot count, memory, uptime,
 * fingerprint enrolment, haptic setting) into a singleton measurement. Most keys map to static
 * providers whose results are stored at once by refresh through publishValue. Null, empty or
 * failing values are stored as "N/A". The WebView user agent and the tag-provider value are
 * computed on the main thread and on a thread pool, and stored when they finish.
 */
package selvolix.smartalytics.battery;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebView;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DeviceInfo2 extends Measurement<Measurement.ValueProvider> {

	private static DeviceInfo2 instance;

	private DeviceInfo2() {

		super();

		register(StatusCode.CODE_101, DeviceInfo2::getBrand);
		register(StatusCode.CODE_102, DeviceInfo2::getModel);
		register(StatusCode.CODE_103, DeviceInfo2::getAndroidVersion);
		register(StatusCode.CODE_106, DeviceInfo2::getBuildFingerprint);
		register(StatusCode.CODE_115, Build::getRadioVersion);
		register(StatusCode.CODE_116, DeviceInfo2::getOsVersion);
		register(StatusCode.CODE_114, DeviceInfo2::getSecurityPatch);
		register(StatusCode.CODE_109, DeviceInfo2::getLanguage);
		register(StatusCode.CODE_117, DeviceInfo2::getBootCount);
		register(StatusCode.CODE_120, DeviceInfo2::getAndroidId);

		// filled in asynchronously by measure()
		register(StatusCode.CODE_118, Measurement::emptyValue);
		register(StatusCode.CODE_121, Measurement::emptyValue);

		register(StatusCode.CODE_214, DeviceInfo2::getUsedMemoryMb);
		register(StatusCode.CODE_215, DeviceInfo2::getMemoryMb);
		register(StatusCode.CODE_1010, DeviceInfo2::getUptime);
		register(StatusCode.CODE_1011, DeviceInfo2::getCurrentTime);

		register(StatusCode.CODE_312, DeviceInfo2::getFingerprintStatus);
		register(StatusCode.CODE_308, DeviceInfo2::getHapticFeedback);
	}

	public static synchronized DeviceInfo2 getInstance() {
		if (instance == null) {
			instance = new DeviceInfo2();
		}
		return instance;
	}

	public static String getOsVersion() {
		return System.getProperty("os.version");
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSecurityPatch() {
		// SECURITY_PATCH exists only from API 23 (M), so older releases report "N/A".
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? "N/A" : Build.VERSION.SECURITY_PATCH;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		String model = DeviceInfoUtils.getModel();
		return model == null || model.isEmpty() ? "N/A" : model;
	}

	public static String getBootCount() {

		String currentBootCount = "N/A";

		try {

			// Settings.Global.BOOT_COUNT is read only above M (API 24 and up); below that, or on
			// any exception, the result is "N/A".
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				String count = Settings.Global.getString(Session.getContentResolver(), Settings.Global.BOOT_COUNT);
				if (count != null && !count.isEmpty()) currentBootCount = count;
			}

		} catch (Exception e) {
		}

		return currentBootCount;
	}

	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getAndroidId() {

		String aid = "N/A";

		try {

			String id = Settings.Secure.getString(Session.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id != null && !id.isEmpty()) aid = id;

		} catch (Exception e) {
		}

		return aid;
	}

	public static String getLanguage() {

		String language = "N/A";

		Locale locale = Locale.getDefault();
		if (locale != null) {
			String displayLanguage = locale.getDisplayLanguage();
			if (displayLanguage != null && !displayLanguage.trim().isEmpty())
				language = displayLanguage;
		}

		return language;
	}

	/**
	 * Calls hidden android.os.Process methods by reflection and returns total minus free. Any
	 * failure leaves the sentinel -1.
	 */
	public static long getUsedMemory() {

		long currentUsedMemory = -1;

		try {

			long freeMemory = (long) ReflectionHelper.invokeMethod(android.os.Process.class, null, "getFreeMemory",
					new Object[0]);
			long totalMemory = (long) ReflectionHelper.invokeMethod(android.os.Process.class, null, "getTotalMemory",
					new Object[0]);
			currentUsedMemory = totalMemory - freeMemory;

		} catch (Throwable t) { }

		return currentUsedMemory;
	}

	public static String getUsedMemoryMb() {
		long used = getUsedMemory();
		// The arithmetic shift divides by 1,048,576 and keeps -1 at -1, so a failed reading
		// becomes "N/A". Example: 3,221,225,472 becomes 3072.
		used >>= 20;
		return used >= 0 ? String.valueOf(used) : "N/A";
	}

	public static String getBuildFingerprint() {
		return Build.FINGERPRINT;
	}

	public static String getMemoryMb() {
		long mem = MemoryInfo.getFreeMemory();
		mem >>= 20;
		return mem >= 0 ? String.valueOf(mem) : "N/A";
	}

	public static String getUptime() {
		return String.valueOf(SystemClock.elapsedRealtime());
	}

	/**
	 * Returns "N/A" below API 23, without the fingerprint feature or permission, or without
	 * detected hardware. Otherwise it returns "YES" or "NO" according to whether fingerprints are
	 * enrolled.
	 */
	public static String getFingerprintStatus() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				!Session.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ||
				!PermissionUtils.isGranted(Manifest.permission.USE_FINGERPRINT)) {
			return "N/A";
		}

		FingerprintManager manager = (FingerprintManager) Session.getSystemService(Context.FINGERPRINT_SERVICE);
		if (manager == null || !manager.isHardwareDetected()) {
			return "N/A";
		}

		return manager.hasEnrolledFingerprints() ? "YES" : "NO";

	}

	/**
	 * Any failure while reading the settings map or casting the value falls back to "N/A".
	 */
	public static String getHapticFeedback() {

		return ObjectUtils.callOrDefaultLogged(() -> (String) ReflectionHelper.readSettings().get(
				Settings.System.HAPTIC_FEEDBACK_ENABLED), "N/A");
	}


	@Override
	public boolean refresh(Collection<String> keys) {

		records.clear();
		boolean valid = false;

		int store = 0;
		for (String key : keys) {

			if (StatusCode.CODE_121.getCode().equals(key)) {
				scheduleUserAgent();
				++store;
				continue;
			}

			if (StatusCode.CODE_118.getCode().equals(key)) {
				scheduleReadProperty();
				continue;// skip counting as valid
			}

			Measurement.ValueProvider p = measurementMethods.get(key);
			if (p == null) continue;

			publishValue(key, p);
			++store;
		}

		if ((store) > 0) valid = true;
		return valid;
	}

	/**
	 * Runs on the thread pool. A null or empty tag is stored as "N/A".
	 */
	void readDeviceProperty() {

		final Callable<String> tag = Session.getTagProvider();
		String t = ObjectUtils.callOrDefaultLogged(() -> (String) tag.call(), null);
		if (t == null || t.length() < 1) t = "N/A";
		store(StatusCode.CODE_118.getCode(), t);
	}

	public void scheduleReadProperty() {
		ThreadHelper.executeOnThreadPool(this::readDeviceProperty);
	}

	public void scheduleUserAgent() {
		// A WebView must be created on the main thread, so the user agent is read there and stored
		// when that runnable runs.
		ThreadHelper.runOnMainThread(() -> {

			String value = "N/A";

			String ua = ObjectUtils.callOrDefaultLogged(
					() -> new WebView(Session.getContext())
							.getSettings()
							.getUserAgentString(),
					"N/A"
			);

			if (ua != null) value = ua;
			store(StatusCode.CODE_121.getCode(), value);
		});
	}

	/**
	 * Stores "N/A" when the provider throws or returns null or empty, so every requested key gets
	 * a value.
	 */
	protected void publishValue(String key, Measurement.ValueProvider p) {

		String val;
		try {
			val = p.get();
		} catch (Exception e) {
			val = null;
		}

		if (val == null || val.isEmpty()) val = "N/A";
		store(key, val);
	}
}
