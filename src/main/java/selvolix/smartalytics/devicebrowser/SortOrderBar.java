/*
 * Builds the sort buttons from SortFactory into sort_group. It keeps exactly one selected button
 * view and reports on it: the comparator, the browsing start index and change callbacks. Each
 * button view must carry its SortButton as its tag, because selection and both getters read the
 * order back through getTag. With no sort orders, the whole bar is hidden.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.listings.DimenIds;
import selvolix.smartalytics.listings.ResIds;
import selvolix.smartalytics.listings.sort.SortFactory;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import selvolix.smartalytics.market.model.view.SortOrder;

import java.util.Comparator;
import java.util.List;

public class SortOrderBar extends ViewWrapper<View> {
    public Runnable onSortChanged;
    protected View selectedView;
    protected ViewGroup sortGroup;
    int itemMargin;

    /**
     * The first button is selected while the constructor runs, and onSortChanged can't be set
     * before that. So the initial selection only sends its analytics event, not a change callback.
     */
    public SortOrderBar(View view) {
        this.view = view;
        sortGroup = (ViewGroup) view.findViewById(ResIds.sort_group);
        ((TextView) view.findViewById(ResIds.sort_order_text)).setTypeface(FontCache.getRegularTypeface());
        int textSize = UiUtils.getDimensionPixelSize2(DimenIds.text_14);
        Typeface sortFont = FontCache.getRegularTypeface();
        itemMargin = UiUtils.getDimensionPixelSize2(DimenIds.margin_small);
        int trackWidth = UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny);
        List<SortOrder> availSorts = SortFactory.buildSortOrders();
        if(availSorts!=null && !availSorts.isEmpty()) {
            for (SortOrder entry : availSorts) {
                try {
                    // create sort button view holders
                    SortButton holder = entry.holderCreator.call();
                    holder.sortOrder = entry;
                    LinearLayout.LayoutParams params = ViewFactory.createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = itemMargin;
                    View itemView = holder.getView();
                    itemView.setOnClickListener(this::selectSortView);
                    sortGroup.addView(itemView, params);
                    // activate first button
                    if (selectedView == null) {
                        selectSortView(itemView);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else {
            setVisibility2(View.GONE);
        }
    }

    /**
     * Returns null when nothing is selected or when anything throws, because the whole lookup runs
     * in the try.
     */
    @Nullable
    public Integer findBrowsingStartIndex(List<ListingLineup> currentListings){
        try {
            SortButton sortButton = (SortButton) selectedView.getTag();
            return sortButton.sortOrder.getBrowsingStartIndex(currentListings);
        }catch (Throwable t){
            return null;
        }
    }

    /**
     * Clears the old button's state before marking the new one. Tapping the button already
     * selected still sends the event and runs onSortChanged again.
     */
    public void selectSortView(View itemView) {
        if (selectedView != null) {
            SortButton btn = (SortButton) selectedView.getTag();
            btn.setSelected(false);
        }
        selectedView = itemView;
        SortButton holder = (SortButton) itemView.getTag();
        holder.setSelected(true);
        String eventName = holder.sortOrder.analyticsEvent;
        if (eventName != null) {
            Analytics2.trackName(eventName);
        }
        if (onSortChanged != null) {
            onSortChanged.run();
        }
    }

    @Nullable
    public Comparator<ListingLineup> getComparator(){
        // Null only before any button has been selected, for example when there were no sort
        // orders.
        return selectedView==null?null:((SortButton) selectedView.getTag()).sortOrder.comparator;
    }
}
