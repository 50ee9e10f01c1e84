/*
 * Represents one sale offer for a device model as read from JSON: specifications, pricing, seller
 * and store, identifiers and a matching score. Several specs arrive under listing-specific JSON
 * names, namely the _SKU keys and the listing performance key. comparableProperties republishes
 * them under the shared keys that DeviceDetails and DeviceRecommendation use, and adds a model age
 * derived from the release year. getDeviceKey condenses brand, model, storage and RAM into the
 * string that ListingLineup uses to group offers of the same configuration.
 */
package selvolix.smartalytics.market.model.net.sell;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DeviceListing implements SellKeys {
	@SerializedName (JSK_BRAND)
	protected String brand;
	@SerializedName (JSK_MODEL)
	protected String model;
	@SerializedName (JSK_STORAGE)
	protected Double storage;
	@SerializedName (JSK_RAM)
	protected Double ram;
	@SerializedName (JSK_BATTERY_CAPACITY)
	protected Double batteryCapacity;
	@SerializedName (JSK_PRODUCT_IMAGE_URL)
	protected String imageUrl;
	
	/**
	 * Price of this offer; ListingLineup leaves its price range untouched for listings where this
	 * is null.
	 */
	@SerializedName (JSK_PRICE)
	protected Double price;
	@SerializedName (JSK_FULL_PRICE)
	protected Double fullPrice;
	@SerializedName (JSK_CURRENCY)
	protected String currency;
	
	@SerializedName (JSK_OFFER_LINK)
	protected String targetUrl;
	@SerializedName (JSK_SELLER_NAME)
	protected String seller;
	@SerializedName (JSK_SELLER_IMAGE_URL)
	protected String sellerImageUrl;
	@SerializedName (JSK_LOCATION_NAME)
	protected String locationName;
	@SerializedName (JSK_DEVICE_EAN)
	protected String eanCode;
	@SerializedName (JSK_DEVICE_UUID)
	protected String uuid;
	
	/**
	 * Copied into ListingLineup's matchingScore each time this listing is added to a lineup.
	 */
	@SerializedName (JSK_USER_MATCH)
	protected Double matchingScore;
	@SerializedName (JSK_LISTING_PERFORMANCE)
	protected Double performance;
	@SerializedName (JSK_OFFER_TYPE)
	protected String offerType;
	/**
	 * Read from the listing's OS key, not the device one; comparableProperties republishes it
	 * under JSK_OS_VERSION.
	 */
	@SerializedName (JSK_OS_VERSION_SKU)
	protected Double osVersion;
	/**
	 * The year the model came out; comparableProperties counts the model's age from it.
	 */
	@SerializedName (JSK_RELEASE_DATE)
	protected Long releaseDate;
	@SerializedName (JSK_CAMERA_RES)
	protected Double cameraRes;
	@SerializedName (JSK_WEIGHT)
	protected Double weight;
	@SerializedName (JSK_BATTERY_LIFE_SKU)
	protected Double batteryLife;
	@SerializedName (JSK_SCREEN_SIZE)
	protected Double screenSize;
	@SerializedName (JSK_SCREEN_RES_SKU)
	protected Double screenRes;
	
	/**
	 * Builds a fresh map on every call with eleven entries whose keys cover every key of
	 * DeviceRecommendation.recommendedValues and DeviceDetails.valuesFromServer. Fields read under
	 * listing names go under the shared keys: screenRes under JSK_SCREEN_RES, batteryLife under
	 * JSK_BATTERY_LIFE, performance under JSK_PERFORMANCE. Null fields still become null-valued
	 * entries. The age counts whole calendar years from the default-time-zone clock and ignores
	 * months, so a model from last year reads 1.0 in both January and December.
	 */
	@NonNull
	public Map <String, ?> comparableProperties () {
		final Map <String, Object> data = new HashMap <> ();
		
		data.put (JSK_STORAGE, storage);
		data.put (JSK_RAM, ram);
		data.put (JSK_BATTERY_CAPACITY, batteryCapacity);
		data.put (JSK_CAMERA_RES, cameraRes);
		data.put (JSK_SCREEN_SIZE, screenSize);
		data.put (JSK_SCREEN_RES, screenRes);
		data.put (JSK_WEIGHT, weight);
		data.put (JSK_OS_VERSION, osVersion);
		data.put (JSK_BATTERY_LIFE, batteryLife);
		data.put (JSK_PERFORMANCE, performance);
		
		// model age in years, 0 when the release year is missing
		Double age = ObjectUtils.callOrDefault (() -> (double) (Calendar.getInstance ().get (Calendar.YEAR) - releaseDate), 0D);
		// Logs the raw release year next to the computed age on each call, including when the year
		// is null.
		Logger2.log ("$$ age " + releaseDate + " -[yr]> " + age);
		// A model released two calendar years ago gives 2.0.
		data.put (JSK_TIME_SINCE_LAUNCH, age);
		
		return data;
	}
	
	public Double getBatteryCapacity () {
		return batteryCapacity;
	}
	
	public Double getBatteryLife () {
		return batteryLife;
	}
	
	public String getBrand () {
		return brand;
	}
	
	public Double getCameraRes () {
		return cameraRes;
	}
	
	public String getCurrency () {
		return currency;
	}
	
	/**
	 * Joins the lower-cased brand and model with storage and RAM formatted to no decimals, using
	 * an empty separator. Brands or models that differ only in letter case therefore give the same
	 * key, while the same model with different storage or RAM gives different keys, which
	 * ListingLineup.addListing compares.
	 */
	public String getDeviceKey () {
		return Formats.join (new String[] {
			 ObjectUtils.callOrDefault (() -> brand.toLowerCase (), ""), ObjectUtils.callOrDefault (() -> model.toLowerCase (), ""),
			 Formats.formatDoubleFixed (storage, 0), Formats.formatDoubleFixed (ram, 0) }, "");
	}
	
	public String getEanCode () {
		return eanCode;
	}
	
	public Double getFullPrice () {
		return fullPrice;
	}
	
	public String getImageUrl () {
		return imageUrl;
	}
	
	public String getLocationName () {
		return locationName;
	}
	
	public Double getMatchingScore () {
		return matchingScore;
	}
	
	public String getModel () {
		return model;
	}
	
	public String getOfferType () {
		return offerType;
	}
	
	public Double getOsVersion () {
		return osVersion;
	}
	
	public Double getPerformance () {
		return performance;
	}
	
	public Double getPrice () {
		return price;
	}
	
	public Double getRam () {
		return ram;
	}
	
	public Long getReleaseDate () {
		return releaseDate;
	}
	
	public Double getScreenRes () {
		return screenRes;
	}
	
	public Double getScreenSize () {
		return screenSize;
	}
	
	public String getSeller () {
		return seller;
	}
	
	public String getSellerImageUrl () {
		return sellerImageUrl;
	}
	
	public Double getStorage () {
		return storage;
	}
	
	public String getTargetUrl () {
		return targetUrl;
	}
	
	public String getUuid () {
		return uuid;
	}
	
	public Double getWeight () {
		return weight;
	}
	
	public void setBatteryCapacity (final Double batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}
	
	public void setBatteryLife (final Double batteryLife) {
		this.batteryLife = batteryLife;
	}
	
	public void setBrand (final String brand) {
		this.brand = brand;
	}
	
	public void setCameraRes (final Double cameraRes) {
		this.cameraRes = cameraRes;
	}
	
	public void setCurrency (final String currency) {
		this.currency = currency;
	}
	
	public void setEanCode (final String eanCode) {
		this.eanCode = eanCode;
	}
	
	public void setFullPrice (final Double fullPrice) {
		this.fullPrice = fullPrice;
	}
	
	public void setImageUrl (final String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setLocationName (final String locationName) {
		this.locationName = locationName;
	}
	
	public void setMatchingScore (final Double matchingScore) {
		this.matchingScore = matchingScore;
	}
	
	public void setModel (final String model) {
		this.model = model;
	}
	
	public void setOfferType (final String offerType) {
		this.offerType = offerType;
	}
	
	public void setOsVersion (final Double osVersion) {
		this.osVersion = osVersion;
	}
	
	public void setPerformance (final Double performance) {
		this.performance = performance;
	}
	
	public void setPrice (final Double price) {
		this.price = price;
	}
	
	public void setRam (final Double ram) {
		this.ram = ram;
	}
	
	public void setReleaseDate (final Long releaseDate) {
		this.releaseDate = releaseDate;
	}
	
	public void setScreenRes (final Double screenRes) {
		this.screenRes = screenRes;
	}
	
	public void setScreenSize (final Double screenSize) {
		this.screenSize = screenSize;
	}
	
	public void setSeller (final String seller) {
		this.seller = seller;
	}
	
	public void setSellerImageUrl (final String sellerImageUrl) {
		this.sellerImageUrl = sellerImageUrl;
	}
	
	public void setStorage (final Double storage) {
		this.storage = storage;
	}
	
	public void setTargetUrl (final String targetUrl) {
		this.targetUrl = targetUrl;
	}
	
	public void setUuid (final String uuid) {
		this.uuid = uuid;
	}
	
	public void setWeight (final Double weight) {
		this.weight = weight;
	}
	
	/**
	 * Prints identity, price and seller fields only; specs, score, offer type and release year are
	 * left out.
	 */
	@Override
	public String toString () {
		return "DeviceListing{" + "brand='" + brand + '\'' + ", model='" + model + '\'' + ", storage=" + storage
				+ ", ram=" + ram + ", batteryCapacity=" + batteryCapacity + ", imageUrl='" + imageUrl + '\'' + ", price="
				+ price + ", fullPrice=" + fullPrice + ", currency='" + currency + '\'' + ", targetUrl='" + targetUrl
				+ '\'' + ", seller='" + seller + '\'' + ", sellerImageUrl='" + sellerImageUrl + '\'' + ", locationName='"
				+ locationName + '\'' + ", eanCode='" + eanCode + '\'' + ", uuid='" + uuid + '\'' + '}';
	}
}
