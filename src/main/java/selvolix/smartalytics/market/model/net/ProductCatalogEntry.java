/*
 * Ties one provider's item id and product to a price table that maps keys of type K to Money
 * amounts.
 */
package selvolix.smartalytics.market.model.net;

import selvolix.smartalytics.core.money.Money;

import java.util.HashMap;
import java.util.Map;

public class ProductCatalogEntry<P extends BaseProvider, K> {
  protected P provider;
  protected int serviceProviderItemId;
  protected Product product;
  protected Map<K, Money> priceTable;

  public ProductCatalogEntry(int serviceProviderItemId, P provider, Product product) {
    this.serviceProviderItemId = serviceProviderItemId;
    this.provider = provider;
    this.product = product;
    // Starts as an empty HashMap. getPriceTable returns this same map, so callers add prices to it
    // directly, and setPriceTable swaps in another map.
    this.priceTable = new HashMap<>();
  }

  public Map<K, Money> getPriceTable() {
    return priceTable;
  }

  public Product getProduct() {
    return product;
  }

  public P getProvider() {
    return provider;
  }

  public int getServiceProviderItemId() {
    return serviceProviderItemId;
  }

  public void setPriceTable(Map<K, Money> priceTable) {
    this.priceTable = priceTable;
  }
}
