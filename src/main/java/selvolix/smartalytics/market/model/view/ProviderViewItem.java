/*
 * Holds one provider entry for display. Name, image URL, priority and price are fixed by the
 * constructor. The service provider item id and the product are set afterwards through setters and
 * stay 0 and null until then. DefaultProviderViewComparator reads name, priority and price to
 * order these items.
 */
package selvolix.smartalytics.market.model.view;

import selvolix.smartalytics.core.money.Money;
import selvolix.smartalytics.market.model.net.Product;

public class ProviderViewItem {

    protected String name;
    protected String imageUrl;
    /**
     * Higher values sort first in DefaultProviderViewComparator, in either direction.
     */
    protected int priority;
    /**
     * DefaultProviderViewComparator calls getMinorUnits on this, so it must be non-null for items
     * that get sorted.
     */
    protected Money price;

    protected int serviceProviderItemId;
    protected Product product;

    public ProviderViewItem(String name, String imageUrl, int priority, Money price) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.priority = priority;
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public Money getPrice() {
        return price;
    }

    public int getPriority() {
        return priority;
    }

    public Product getProduct() {
        return product;
    }

    public int getServiceProviderItemId() {
        return serviceProviderItemId;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setServiceProviderItemId(int serviceProviderItemId) {
        this.serviceProviderItemId = serviceProviderItemId;
    }
}
