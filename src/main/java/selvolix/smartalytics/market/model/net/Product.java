/*
 * Describes a product variant read from JSON. Its model comes from the "model" key. The memory,
 * screen and storage fields carry no annotation, so they are read by field name under Gson's
 * naming policy.
 */
package selvolix.smartalytics.market.model.net;

import com.google.gson.annotations.SerializedName;

public class Product implements MarketKeys {
  @SerializedName(JSK_PRODUCT_MODEL)
  protected ProductModel model;
  protected String memory;
  protected String screenResolution;
  protected String screenSize;
  protected String storage;

  public String getMemory() {
    return memory;
  }

  public ProductModel getModel() {
    return model;
  }

  public String getScreenResolution() {
    return screenResolution;
  }

  public String getScreenSize() {
    return screenSize;
  }

  public String getStorage() {
    return storage;
  }

  public void setMemory(String memory) {
    this.memory = memory;
  }

  public void setModel(ProductModel model) {
    this.model = model;
  }

  public void setScreenResolution(String screenResolution) {
    this.screenResolution = screenResolution;
  }

  public void setScreenSize(String screenSize) {
    this.screenSize = screenSize;
  }

  public void setStorage(String storage) {
    this.storage = storage;
  }

  @Override
  public String toString() {
    // Needs model and its brand to be non-null. Prints the brand alias, the model alias, then
    // memory after "RAM" and storage after "S".
    return String.format("%s %s RAM %s S %s",
        model.getBrand().getAlias(), model.getAlias(), memory, storage);
  }
}
