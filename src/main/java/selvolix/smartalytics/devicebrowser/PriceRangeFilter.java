/*
 * Slider filter for the price-range property that turns its Range value into a pair of minimum and
 * maximum price filters, and draws no fill bar beside the thumb.
 */
package selvolix.smartalytics.devicebrowser;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Range;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.ui.view.chart.DragGroup;

import java.util.List;

public class PriceRangeFilter extends SliderFilter<Range<Integer>> {

    public PriceRangeFilter(int labelHeight, int labelWidth) {
        super(labelHeight, labelWidth);
    }

    @Nullable @Override
    public void addFilterTo(List<PropertyFilter> result) {
        // Properties with any other id add nothing to result.
        if ("ipkPriceRange".equals(property.getId())) {
            // Any throw before the adds, such as from a null value, is caught and leaves result
            // unchanged.
            try {
                Range<Integer> range = value;
                String min = range.lower.toString();
                String max = range.upper.toString();

                Logger2.logDebug("$$ price range " + min + " - " + max);

                // The third argument counts on from the current list size: with three filters
                // already present, minPrice gets 4 and maxPrice gets 5.
                int size = result.size();
                result.add(new PropertyFilter("minPrice", min, size + 1));
                result.add(new PropertyFilter("maxPrice", max, size + 2));
            }
            catch (Throwable e) {
            }
        }
    }

    /**
     * Replaces the base fill bar with nothing, so only the thumb and its boundary line are drawn.
     */
    @Override
    protected void drawLabel(DragGroup<String> group, float x) {
    }

}
