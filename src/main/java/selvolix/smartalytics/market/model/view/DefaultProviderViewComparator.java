/*
 * Orders provider view items by priority, then by price in minor units, then by name. Priority
 * always puts the higher value first, whatever the direction; only the null, price and name steps
 * follow the sign set by the constructor.
 */
package selvolix.smartalytics.market.model.view;

import java.util.Comparator;

public class DefaultProviderViewComparator implements Comparator<ProviderViewItem> {

    protected int sign;

    public DefaultProviderViewComparator(boolean descending) {
        sign = descending ? -1 : 1;
    }

    @Override
    public int compare(ProviderViewItem item1, ProviderViewItem item2) {
        // With ascending order (sign 1), a null item sorts before a non-null one, and an empty or
        // null name does the same in the name step.
        if (item1 == null) {
            return -sign;
        }
        if (item2 == null) {
            return sign;
        }
        // This result is not multiplied by sign, so a priority 5 item comes before a priority 2
        // item in both directions.
        int priorityDiff = item2.getPriority() - item1.getPriority();
        if (priorityDiff != 0) {
            return priorityDiff;
        }
        // Example, ascending: prices of 500 and 300 minor units give a diff of 200, so 1 is
        // returned and the 300 item comes first.
        long diff = item1.getPrice().getMinorUnits() - item2.getPrice().getMinorUnits();
        if (diff != 0) {
            return (diff > 0) ? sign : -sign;
        }
        if (item1.getName() == null || item1.getName().isEmpty()) {
            return -sign;
        }
        if (item2.getName() == null || item2.getName().isEmpty()) {
            return sign;
        }
        return sign * item1.getName().compareTo(item2.getName());
    }
}
