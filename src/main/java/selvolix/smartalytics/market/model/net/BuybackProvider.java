/*
 * Adds a list of buyback quotes to the shared provider fields. The list is read from the
 * "partnerBuybackModelList" key and is null when that key is absent.
 */
package selvolix.smartalytics.market.model.net;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuybackProvider extends BaseProvider {
  @SerializedName(JSK_PRODUCT_QUOTES)
  protected List<BuybackProductQuote> productQuotes;

  @Nullable public List<BuybackProductQuote> getProductQuotes() {
    return productQuotes;
  }

  public void setProductQuotes(List<BuybackProductQuote> productQuotes) {
    this.productQuotes = productQuotes;
  }
}
