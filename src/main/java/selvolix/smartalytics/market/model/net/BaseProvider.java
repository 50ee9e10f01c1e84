/*
 * Holds the provider fields shared by response types. Gson fills them from the JSON keys named by
 * the MarketKeys constants, and the getters and setters only read and write those fields.
 */
package selvolix.smartalytics.market.model.net;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseProvider implements MarketKeys {
  @SerializedName(JSK_PROVIDER_STORES)
  protected List<Store> stores;
  @SerializedName(JSK_LOGO_URL)
  protected String logoUrl;
  @SerializedName(JSK_TERMS)
  protected String termConditions;
  @SerializedName(JSK_CURRENCY)
  protected String currency;
  /**
   * Read from the key "prio". Like id, it stays 0 when the key is missing.
   */
  @SerializedName(JSK_PRIORITY)
  protected int priority;
  @SerializedName(JSK_ID)
  protected int id;

  public String getCurrency() {
    return currency;
  }

  public int getId() {
    return id;
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public int getPriority() {
    return priority;
  }

  /**
   * Null when the response has no "partnerStoreList" entry.
   */
  @Nullable public List<Store> getStores() {
    return stores;
  }

  public String getTermConditions() {
    return termConditions;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setStores(List<Store> stores) {
    this.stores = stores;
  }

  public void setTermConditions(String termConditions) {
    this.termConditions = termConditions;
  }
}
