/*
 * Describes one store product or subscription, with SKU, name, price and period, and the raw
 * product and purchase JSON that Gson serializes under the listed names. setPurchaseJson also
 * parses the purchase JSON into the transient purchaseRecord, which getOrderId and getPurchaseTime
 * read. getPurchaseToken and getBillingPeriod parse their JSON strings again on every call. All of
 * these lookups run through ObjectUtils.callOrDefaultLogged with a fallback value.
 */
package selvolix.smartalytics.app.wallet.subscription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.JsonMapper;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class InAppSubscription {

	@SerializedName("sku")
	protected String sku;

	@SerializedName("name")
	protected String name;

	@SerializedName("json")
	protected String json;

	@SerializedName("purchaseJson")
	protected String purchaseJson;

	@SerializedName("price")
	protected String price;

	@SerializedName("expirationTime")
	protected long expirationTime;

	@SerializedName("billing_period")
	protected String billingPeriod;

	protected long startTime;

	protected String accountId;

	/**
	 * Transient, so it is not written by Gson and is null after deserialization until
	 * setPurchaseJson is called again.
	 */
	protected transient JsonObject purchaseRecord;

	public InAppSubscription(String sku, String name, String price) {
		this.sku = sku;
		this.name = name;
		this.price = price;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setPurchaseJson(String purchaseJson) {
		this.purchaseJson = purchaseJson;

		// The purchase JSON is parsed once here, with null as the fallback when it is not a JSON
		// object.
		this.purchaseRecord = ObjectUtils.callOrDefaultLogged(
				() -> JsonMapper.getTree().parse(purchaseJson).getAsJsonObject(),
				null);
	}

	public String getJson() {
		return json;
	}

	@NonNull
	public String getOrderId() {
		// Returns the empty-string default when there is no purchase record or it has no orderId.
		return ObjectUtils.callOrDefaultLogged(
				() -> purchaseRecord.get("orderId").getAsString(),
				"");
	}

	public String getPrice() {
		return price;
	}

	public String getPurchaseJson() {
		return purchaseJson;
	}

	@Nullable
	public Long getPurchaseTime() {
		return ObjectUtils.callOrDefaultLogged(
				() -> purchaseRecord.get("purchaseTime").getAsLong(),
				null);
	}

	@Nullable
	public String getPurchaseToken() {
		// Parses purchaseJson directly instead of using purchaseRecord, so it still works on an
		// object restored by Gson whose purchaseRecord is null.
		return ObjectUtils.callOrDefaultLogged(
				() -> JsonMapper.getTree()
						.parse(purchaseJson)
						.getAsJsonObject()
						.get("purchaseToken")
						.getAsString(),
				null);
	}

	public String getSku() {
		return sku;
	}

	@SuppressWarnings("All")
	public void setDescription(String description) {
	}

	@SuppressWarnings("All")
	public void setRenewalTime(long renewalTime) {
	}

	@Nullable
	public String getBillingPeriod() {
		// Prefers "subscriptionPeriod" from the product JSON and falls back to the stored
		// billingPeriod field when that JSON lacks it or cannot be parsed.
		return ObjectUtils.callOrDefaultLogged(
				() -> JsonMapper.getTree()
						.parse(json)
						.getAsJsonObject()
						.get("subscriptionPeriod")
						.getAsString(),
				billingPeriod);
	}

	@Override
	public String toString() {
		// Leaves out the JSON strings and times, giving a short line for logs.
		return "IASubscription{" +
				"sku='" + sku + '\'' +
				", name='" + name + '\'' +
				", price='" + price + '\'' +
				" period: " + billingPeriod +
				'}';
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public void setBillingPeriod(String billingPeriod) {
		this.billingPeriod = billingPeriod;
	}

	public String getName() {
		return name;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountId() {
		return accountId;
	}
}
