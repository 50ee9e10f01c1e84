/*
 * Carries the recommended target value for each specification, plus a rating and a name, read by
 * Gson from the object nested under DeviceDetails' recommendation key. recommendedValues turns the
 * numbers into a map keyed by the same shared keys that DeviceListing.comparableProperties uses,
 * so both maps can be read with one key set.
 */
package selvolix.smartalytics.market.model.net.sell;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DeviceRecommendation implements SellKeys {
	/**
	 * Read from the score key; not included in recommendedValues.
	 */
	@SerializedName (JSK_DEVICE_RATING)
	protected Double currentRating;
	@SerializedName (JSK_PRODUCT_NAME)
	protected String name;
	@SerializedName (JSK_STORAGE)
	protected Double storage;
	@SerializedName (JSK_RAM)
	protected Double ram;
	@SerializedName (JSK_BATTERY_CAPACITY)
	protected Double batteryCapacity;
	/**
	 * Uses the shared battery-life key directly, whereas DeviceListing reads the same measure
	 * under its SKU name.
	 */
	@SerializedName (JSK_BATTERY_LIFE)
	protected Double batteryLife;
	@SerializedName (JSK_SCREEN_SIZE)
	protected Double screenSize;
	@SerializedName (JSK_SCREEN_RES)
	protected Double screenResolution;
	@SerializedName (JSK_CAMERA_RES)
	protected Double cameraResolution;
	@SerializedName (JSK_OS_VERSION)
	protected Double osVersion;
	/**
	 * Stored from JSON, but recommendedValues reports model age as the constant 1.0 instead of
	 * this value.
	 */
	@SerializedName (JSK_TIME_SINCE_LAUNCH)
	protected Double timeSinceLaunch;
	@SerializedName (JSK_PERFORMANCE)
	protected Double performance;
	
	public Double getBatteryCapacity () {
		return batteryCapacity;
	}
	
	public Double getBatteryLife () {
		return batteryLife;
	}
	
	public Double getCameraResolution () {
		return cameraResolution;
	}
	
	public Double getCurrentRating () {
		return currentRating;
	}
	
	public String getName () {
		return name;
	}
	
	public Double getOsVersion () {
		return osVersion;
	}
	
	public Double getPerformance () {
		return performance;
	}
	
	public Double getRam () {
		return ram;
	}
	
	/**
	 * Builds a new map on each call with nine entries; performance, rating and name are not
	 * included, and null fields become null-valued entries. Every key here also appears in
	 * DeviceListing.comparableProperties, which has two more: weight and performance.
	 */
	@NonNull
	public Map <String, ?> recommendedValues () {
		final Map <String, Object> data = new HashMap <> ();
		
		data.put (JSK_STORAGE, storage);
		data.put (JSK_RAM, ram);
		data.put (JSK_BATTERY_CAPACITY, batteryCapacity);
		data.put (JSK_BATTERY_LIFE, batteryLife);
		data.put (JSK_CAMERA_RES, cameraResolution);
		data.put (JSK_SCREEN_SIZE, screenSize);
		data.put (JSK_SCREEN_RES, screenResolution);
		data.put (JSK_TIME_SINCE_LAUNCH, 1.0);
		data.put (JSK_OS_VERSION, osVersion);
		
		return data;
	}
	
	public Double getScreenResolution () {
		return screenResolution;
	}
	
	public Double getScreenSize () {
		return screenSize;
	}
	
	public Double getStorage () {
		return storage;
	}
	
	public Double getTimeSinceLaunch () {
		return timeSinceLaunch;
	}
	
	public void setBatteryCapacity (final Double batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}
	
	public void setBatteryLife (final Double batteryLife) {
		this.batteryLife = batteryLife;
	}
	
	public void setCameraResolution (final Double cameraResolution) {
		this.cameraResolution = cameraResolution;
	}
	
	public void setCurrentRating (final Double currentRating) {
		this.currentRating = currentRating;
	}
	
	public void setName (final String name) {
		this.name = name;
	}
	
	public void setOsVersion (final Double osVersion) {
		this.osVersion = osVersion;
	}
	
	public void setPerformance (final Double performance) {
		this.performance = performance;
	}
	
	public void setRam (final Double ram) {
		this.ram = ram;
	}
	
	public void setScreenResolution (final Double screenResolution) {
		this.screenResolution = screenResolution;
	}
	
	public void setScreenSize (final Double screenSize) {
		this.screenSize = screenSize;
	}
	
	public void setStorage (final Double storage) {
		this.storage = storage;
	}
	
	public void setTimeSinceLaunch (final Double timeSinceLaunch) {
		this.timeSinceLaunch = timeSinceLaunch;
	}
}
