/*
 * Holds one device's specifications as Gson reads them from a JSON object, with each field bound
 * to a key from SellKeys, plus a nested DeviceRecommendation read from the same object. Numbers
 * are boxed Doubles, so any key missing from the JSON leaves its field null rather than 0.
 * valuesFromServer exposes a subset of these values under the same shared keys that DeviceListing
 * and DeviceRecommendation use for their maps.
 */
package selvolix.smartalytics.market.model.net.sell;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements SellKeys only to use its constants unqualified; the interface declares no methods.
 */
public class DeviceDetails implements SellKeys {
	@SerializedName (JSK_PRODUCT_NAME)
	protected String name;
	@SerializedName (JSK_STORAGE)
	protected Double storage;
	@SerializedName (JSK_RAM)
	protected Double ram;
	@SerializedName (JSK_BATTERY_CAPACITY)
	protected Double batteryCapacity;
	@SerializedName (JSK_SCREEN_SIZE)
	protected Double screenSize;
	@SerializedName (JSK_SCREEN_RES)
	protected Double screenResolution;
	@SerializedName (JSK_CAMERA_RES)
	protected Double cameraResolution;
	@SerializedName (JSK_WEIGHT)
	protected Double weight;
	@SerializedName (JSK_OS_VERSION)
	protected Double osVersion;
	/**
	 * Model age is read directly from the JSON here, whereas DeviceListing computes it from a
	 * release year.
	 */
	@SerializedName (JSK_TIME_SINCE_LAUNCH)
	protected Double timeSinceLaunch;
	@SerializedName (JSK_PERFORMANCE)
	protected Double performance;
	@SerializedName (JSK_CURRENT_DEVICE_IMAGE_URL)
	protected String imageUrl;
	/**
	 * Nested object under its own key; Gson fills it with DeviceRecommendation's own field
	 * bindings, and it stays null when the key is absent.
	 */
	@SerializedName (JSK_RECOMMENDATION)
	protected DeviceRecommendation recommendation;
	
	public Double getBatteryCapacity () {
		return batteryCapacity;
	}
	
	public Double getCameraResolution () {
		return cameraResolution;
	}
	
	public String getImageUrl () {
		return imageUrl;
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
	
	public DeviceRecommendation getRecommendation () {
		return recommendation;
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
	
	public Double getWeight () {
		return weight;
	}
	
	public void setBatteryCapacity (final Double batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}
	
	public void setCameraResolution (final Double cameraResolution) {
		this.cameraResolution = cameraResolution;
	}
	
	public void setImageUrl (final String imageUrl) {
		this.imageUrl = imageUrl;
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
	
	public void setRecommendation (final DeviceRecommendation recommendation) {
		this.recommendation = recommendation;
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
	
	public void setWeight (final Double weight) {
		this.weight = weight;
	}
	
	/**
	 * Builds a new map on each call with exactly four entries: battery capacity, weight, model age
	 * and performance. Null fields still go in as null-valued entries, since HashMap accepts them,
	 * so all four keys are present even when the server sent none.
	 */
	public Map <String, ?> valuesFromServer () {
		final Map <String, Object> data = new HashMap <> ();
		
		data.put (JSK_BATTERY_CAPACITY, batteryCapacity);
		data.put (JSK_WEIGHT, weight);
		data.put (JSK_TIME_SINCE_LAUNCH, timeSinceLaunch);
		data.put (JSK_PERFORMANCE, performance);
		
		return data;
	}
}
