/*
 * Orders device listings by price, with a missing price counted as 0. The constructor's flag sets
 * sign to 1 or -1, and sign multiplies the Double.compare result to give ascending or descending
 * order.
 */
package selvolix.smartalytics.market.model.net.sell.comparator;

import selvolix.smartalytics.market.model.net.sell.DeviceListing;

import java.util.Comparator;

public class ProductPriceComparator implements Comparator<DeviceListing> {

    public int sign;


    public ProductPriceComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    @Override
    public int compare(DeviceListing o1, DeviceListing o2) {
        // Listings without a price tie with any listing priced exactly 0.
        Double a = (o1.getPrice() != null) ? o1.getPrice() : 0;
        Double b = (o2.getPrice() != null) ? o2.getPrice() : 0;
        return sign * Double.compare(a, b);
    }
}
