/*
 * Orders listing lineups by minimum price, with a missing price counted as 0. The constructor's
 * flag sets sign to 1 or -1, and sign multiplies the Double.compare result to give ascending or
 * descending order.
 */
package selvolix.smartalytics.market.model.net.sell.comparator;

import selvolix.smartalytics.market.model.net.sell.ListingLineup;

import java.util.Comparator;

public class ListingPriceComparator implements Comparator<ListingLineup> {
    public int sign;

    public ListingPriceComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    @Override
    public int compare(ListingLineup o1, ListingLineup o2) {
        Double a = (o1.getMinPrice() != null) ? o1.getMinPrice() : 0;
        Double b = (o2.getMinPrice() != null) ? o2.getMinPrice() : 0;
        // Example, descending: prices 5.0 and null compare as 5.0 against 0, so Double.compare
        // gives 1 and sign -1 makes it -1, putting the priced lineup first.
        return sign * Double.compare(a, b);
    }
}
