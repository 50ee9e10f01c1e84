/*
 * One buyback offer as read from JSON. It holds the product, taken from the "modelSubversion" key,
 * and four category prices, A to D, each kept as the raw string received.
 */
package selvolix.smartalytics.market.model.net;

import com.google.gson.annotations.SerializedName;

public class BuybackProductQuote implements MarketKeys {
  @SerializedName(JSK_PRODUCT)
  protected Product product;
  /**
   * Prices are not parsed here, so their format depends entirely on the response.
   */
  @SerializedName(JSK_PRICE_A)
  protected String priceCatA;
  @SerializedName(JSK_PRICE_B)
  protected String priceCatB;
  @SerializedName(JSK_PRICE_C)
  protected String priceCatC;
  @SerializedName(JSK_PRICE_D)
  protected String priceCatD;
  /**
   * Stays 0 if the response lacks an id.
   */
  @SerializedName(JSK_ID)
  protected int id;

  public int getId() {
    return id;
  }

  public String getPriceCatA() {
    return priceCatA;
  }

  public String getPriceCatB() {
    return priceCatB;
  }

  public String getPriceCatC() {
    return priceCatC;
  }

  public String getPriceCatD() {
    return priceCatD;
  }

  public Product getProduct() {
    return product;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setPriceCatA(String priceCatA) {
    this.priceCatA = priceCatA;
  }

  public void setPriceCatB(String priceCatB) {
    this.priceCatB = priceCatB;
  }

  public void setPriceCatC(String priceCatC) {
    this.priceCatC = priceCatC;
  }

  public void setPriceCatD(String priceCatD) {
    this.priceCatD = priceCatD;
  }

  public void setProduct(Product product) {
    this.product = product;
  }
}
