/*
 * Collects catalog entries for provider type P with price keys I. It also holds a separate product
 * set, which add does not touch and callers fill through getProducts.
 */
package selvolix.smartalytics.market.model.net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductCatalog<P extends BaseProvider, I> {
  protected List<ProductCatalogEntry<P, I>> entries;
  protected Set<Product> listedProducts;

  public ProductCatalog() {
    entries = new ArrayList<>();
    listedProducts = new HashSet<>();
  }

  public void add(ProductCatalogEntry<P, I> entry) {
    entries.add(entry);
  }

  public void clear() {
    // Only the entries are removed; the product set keeps its contents.
    entries.clear();
  }

  public List<ProductCatalogEntry<P, I>> getEntries() {
    return entries;
  }

  public Set<Product> getProducts() {
    return listedProducts;
  }
}
