/*
 * Bundles what one sort choice needs: a comparator over listing lineups, a Callable that creates
 * its SortButton, an optional analytics event name, and an optional finder for the index where
 * browsing should start.
 */
package selvolix.smartalytics.market.model.view;

import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.devicebrowser.SortButton;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class SortOrder {

    public Callable<SortButton> holderCreator;
    public Comparator<ListingLineup> comparator;
    public Function<List<ListingLineup>, Integer> startIndexFinder;
    public String analyticsEvent;


    public SortOrder(Comparator<ListingLineup> comparator,
                     Callable<SortButton> holderCreator,
                     @Nullable String analyticsEvent) {
        this.comparator = comparator;
        this.holderCreator = holderCreator;
        this.analyticsEvent = analyticsEvent;
    }


    /**
     * Returns the finder's result when one is set, else 0. The constructor never sets
     * startIndexFinder, so it has to be assigned directly on the field.
     */
    public int getBrowsingStartIndex(List<ListingLineup> lineups) {
        if (startIndexFinder != null) {
            return startIndexFinder.apply(lineups);
        }
        return 0;
    }


}
