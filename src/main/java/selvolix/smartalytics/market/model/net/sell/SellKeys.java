/*
 * Collects the JSON key names and category values shared by the model classes of this package.
 * Those classes implement the interface so their SerializedName annotations can name the constants
 * unqualified.
 */
package selvolix.smartalytics.market.model.net.sell;

public interface SellKeys {
	
	String JSK_BATTERY_CAPACITY = "batteryCapacity";
	String JSK_BATTERY_LIFE = "batteryLife";
	/**
	 * Constants ending in _SKU, and JSK_LISTING_PERFORMANCE, are the names the listing JSON uses
	 * for a measure that device JSON sends under the plain constant. DeviceListing reads the
	 * former and republishes values under the latter.
	 */
	String JSK_BATTERY_LIFE_SKU = "batteryAutonomy";
	String JSK_BRAND = "brandName";
	String JSK_CAMERA_RES = "camera";
	String JSK_CURRENCY = "currency";
	String JSK_DEVICE_EAN = "eanCode";
	String JSK_DEVICE_RATING = "score";
	String JSK_DEVICE_UUID = "uuid";
	String JSK_MODEL = "modelName";
	String JSK_OS_VERSION = "androidVersion";
	String JSK_OS_VERSION_SKU = "osVersion";
	String JSK_PERFORMANCE = "phonePerformance";
	String JSK_LISTING_PERFORMANCE = "performance";
	String JSK_PRICE = "price";
	String JSK_PRODUCT_NAME = "name";
	String JSK_RAM = "memory";
	String JSK_RELEASE_DATE = "releaseYear";
	String JSK_SCREEN_RES = "screenResolution";
	String JSK_SCREEN_RES_SKU = "resolution";
	String JSK_SCREEN_SIZE = "screenSize";
	String JSK_STORAGE = "storage";
	String JSK_TIME_SINCE_LAUNCH = "modelAge";
	String JSK_WEIGHT = "weight";
	
	String JSK_CURRENT_DEVICE_IMAGE_URL = "phoneImageLocation";
	String JSK_PRODUCT_IMAGE_URL = "imageLocation";
	
	String JSK_TOTAL_EVALS = "noTotalTests";
	String JSK_PASSED_EVALS = "noSuccessTests";
	String JSK_FAILED_EVALS = "noFailedTests";
	String JSK_SKIPPED_EVALS = "noSkippedTests";
	
	String JSK_OFFER_LINK = "offerLink";
	String JSK_SELLER_NAME = "companyName";
	String JSK_SELLER_IMAGE_URL = "logo";
	String JSK_LOCATION_NAME = "store";
	String JSK_FULL_PRICE = "fullPrice";
	
	String JSK_BADGE_IMAGE_1_URL = "offerDetails1";
	String JSK_BADGE_IMAGE_2_URL = "offerDetails1";
	String JSK_BADGE_IMAGE_3_URL = "offerDetails1";
	
	/**
	 * Has the same JSON name as JSK_PRODUCT_NAME. That works only because they bind fields in
	 * different classes, since Gson rejects a class with two fields of one serialized name.
	 */
	String JSK_PROPERTY_ID = "name";
	String JSK_VALUE = "value";
	String JSK_PRIORITY = "priority";
	String JSK_USER_MATCH = "matchingScore";
	String JSK_OFFER_TYPE = "offerType";
	String JSK_MIN_PRICE = "minPrice";
	String JSK_MAX_PRICE = "maxPrice";
	
	String JSK_RECOMMENDATION = "recommendedValues";
	
	String JSK_LISTING_REQ_PREFS = "preferences";
	String JSK_LISTING_REQ_DETAIL = "modelDetail";
	String JSK_BRAND_FILTER = "brand";
	String JSK_CATEGORY = "categoryUsage";
	String JSK_SUBCATEGORY = "subcategoryUsage";
	
	/**
	 * Values rather than keys, for the category field.
	 */
	String JSV_CAT_NEW = "new";
	String JSV_CAT_REFURB = "refurbished";
	String JSV_CAT_SUBSCRIPTION = "subscription";
}
