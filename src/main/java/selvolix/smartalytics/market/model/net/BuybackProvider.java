package selvolix.smartalytics.market.model.net;

import androidx.annotation.Nullable;

import g.a.e.z.c_2;

import java.util.List;

public class BuybackProvider extends BaseProvider {
  @c_2(JSK_PRODUCT_QUOTES)
  protected List<BuybackProductQuote> productQuotes;

  /**
   * Null until set.
   */
  @Nullable public List<BuybackProductQuote> getProductQuotes() {
    return productQuotes;
  }

  public void setProductQuotes(List<BuybackProductQuote> productQuotes) {
    this.productQuotes = productQuotes;
  }
}
