/*
 * Orders listing lineups by matching score in the direction chosen by the constructor flag, which
 * sets sign to 1 or -1.
 */
package selvolix.smartalytics.market.model.net.sell.comparator;

import selvolix.smartalytics.market.model.net.sell.ListingLineup;

import java.util.Comparator;

public class ListingScoreComparator implements Comparator<ListingLineup> {
    public int sign;

    public ListingScoreComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    @Override
    public int compare(ListingLineup o1, ListingLineup o2) {
        // Scores are scaled by 100 and compared exactly. A missing score
        // counts as 0.
        Double a = (o1.getMatchingScore() != null) ? o1.getMatchingScore() * 100 : 0;
        Double b = (o2.getMatchingScore() != null) ? o2.getMatchingScore() * 100 : 0;
        // Example, ascending: scores 0.4 and null become 40.0 and 0, so the result is positive and
        // the lineup without a score sorts first.
        return sign * Double.compare(a, b);
    }
}
