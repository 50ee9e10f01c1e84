package selvolix.smartalytics.market.model.net;

import com.google.gson.annotations.SerializedName;

/**
 * The brand of a {@link ProductModel}, known by its alias.
 */
public class ProductBrand implements MarketKeys {
  @SerializedName(JSK_ALIAS)
  protected String alias;

  public String getAlias() {
    return alias;
  }
}
