/*
 * A service provider entry from JSON with an id and a name. It may carry buyback data, repairs
 * data, both or neither.
 */
package selvolix.smartalytics.market.model.net;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ServiceProvidersItem implements MarketKeys {
  @SerializedName(JSK_ID)
  protected int id;
  @SerializedName(JSK_BUYBACK_PROVIDER)
  protected BuybackProvider buybackData;
  @SerializedName(JSK_REPAIRS_PROVIDER)
  protected RepairsProvider repairsData;
  @SerializedName(JSK_NAME)
  protected String name;
  /**
   * Has no annotation, so Gson reads it by its field name.
   */
  protected String country;

  @Override
  public boolean equals(Object obj) {
    // Equality and hashing use only id. Two items with the same id match even when their names or
    // provider data differ, and hash sets keep one item per id.
    return obj != null && obj instanceof ServiceProvidersItem && id == ((ServiceProvidersItem)obj).id;
  }

  @Nullable public BuybackProvider getBuybackData() {
    return buybackData;
  }

  public String getCountry() {
    return country;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Nullable public RepairsProvider getRepairsData() {
    return repairsData;
  }

  @Override
  public int hashCode() {
    return id;
  }

  public void setBuybackData(BuybackProvider buybackData) {
    this.buybackData = buybackData;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRepairsData(RepairsProvider repairsData) {
    this.repairsData = repairsData;
  }

  @Override
  public String toString() {
    // Returns null when the JSON had no name.
    return name;
  }
}
