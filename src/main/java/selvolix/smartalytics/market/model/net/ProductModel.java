/*
 * Model data read from the JSON keys "alias", "brand" and "description". Product.toString prints
 * this alias after the brand's alias.
 */
package selvolix.smartalytics.market.model.net;

import com.google.gson.annotations.SerializedName;

public class ProductModel implements MarketKeys {
  @SerializedName(JSK_ALIAS)
  protected String alias;
  @SerializedName(JSK_BRAND)
  protected ProductBrand brand;
  @SerializedName(JSK_DESCRIPTION)
  protected String description;

  public String getAlias() {
    return alias;
  }

  public ProductBrand getBrand() {
    return brand;
  }

  public String getDescription() {
    return description;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setBrand(ProductBrand brand) {
    this.brand = brand;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
