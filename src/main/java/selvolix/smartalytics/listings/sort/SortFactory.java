/*
 * Builds the pieces of the listing sort UI. createSlider places a SliderView centred in a
 * container and returns a ChooserSlider with three numeric labels. buildSortOrders returns four
 * SortOrder entries, each pairing a listing comparator with a deferred button factory and a string
 * key; only the first gets findStartIndex as its start-index finder. The two price buttons share
 * one SVG arrow rendered at two rotations.
 */
package selvolix.smartalytics.listings.sort;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.devicebrowser.ChooserSlider;
import selvolix.smartalytics.devicebrowser.SortButton;
import selvolix.smartalytics.listings.DimenIds;
import selvolix.smartalytics.listings.StringIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import selvolix.smartalytics.market.model.net.sell.comparator.ListingPriceComparator;
import selvolix.smartalytics.market.model.net.sell.comparator.ListingScoreComparator;
import selvolix.smartalytics.market.model.view.SortOrder;
import selvolix.smartalytics.ui.view.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SortFactory {

    public static ChooserSlider createSlider(SliderView view, ViewGroup container, int widthPix, int selectionIndex) {
        RelativeLayout.LayoutParams layoutParams = ViewFactory.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(view, layoutParams);

        ChooserSlider slider = new ChooserSlider(view, defaultLabels());
        slider.fitToWidth(widthPix);
        slider.apply();
        // Padding must be set before layoutItems, because the label text boxes are inset while
        // they are created there.
        slider.padding = new RectF(0.04f, 0.11f, 0.04f, 0.11f);
        slider.layoutItems(selectionIndex);
        return slider;
    }

    public final static String[] defaultLabels() {
        return new String[]{"1", "2", "3"};
    }

    protected static Callable<SortButton> sortButtonFactory(String label) {
        // The button is inflated only when the Callable is called, and each call creates a new
        // button.
        return () -> {
            SortButton button = new SortButton();
            button.setTitle(label);
            return button;
        };
    }

    protected static Callable<SortButton> sortButtonFactory(String label, Drawable icon) {
        return () -> {
            SortButton button = new SortButton();
            button.setTitle(label);
            button.setIcon(icon);
            return button;
        };
    }

    public static List<SortOrder> buildSortOrders() {
        List<SortOrder> sortOrders = new ArrayList<>();
        SortOrder smSort = new SortOrder(new ListingScoreComparator(true), sortButtonFactory(UiUtils.getString2(StringIds.sort_best_match)), "CYNS_match_sort");
        smSort.startIndexFinder = SortFactory::findStartIndex;
        sortOrders.add(smSort);
        sortOrders.add(new SortOrder(new ListingScoreComparator(false), sortButtonFactory(UiUtils.getString2(StringIds.sort_best_deal)), "CYNS_best_deal_sort"));
        int px = UiUtils.getDimensionPixelSize2(DimenIds.sort_arrow_size);
        // Same arrow image as the descending price button, passed rotation 180 instead of 0.
        Drawable upArrow = loadArrowDrawable(px, 180);
        sortOrders.add(new SortOrder(new ListingPriceComparator(true), sortButtonFactory("$ ", upArrow), "CYNS_price_asc_sort"));
        Drawable downArrow = loadArrowDrawable(px, 0);
        sortOrders.add(new SortOrder(new ListingPriceComparator(false), sortButtonFactory("$ ", downArrow), "CYNS_price_desc_sort"));
        return sortOrders;
    }

    protected static Drawable loadArrowDrawable(int px, int rotation) {
        Drawable drawable = null;
        // Any failure while loading or rendering gives a null drawable, which the price button
        // then receives as its icon.
        try {
            Bitmap bitmap = ViewFactory.renderSvgBitmap(ViewFactory.loadSvg("v_arrow_down.svg"), px, px, rotation);
            drawable = new BitmapDrawable(Session.getResources(), bitmap);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return drawable;
    }


    // index of the first lineup (before the last one) whose matching score is not below 1
    static Integer findStartIndex(List<ListingLineup> lineups) {
        // A null list gives 0, and so does an empty one, since the loop bound is then −1.
        if (lineups == null)
            return 0;
        int i = 0;
        // The last lineup is never tested, so when every earlier score is below 1 the result is
        // the last index. For scores 0.5, 0.8, 1.2, 0.3 the scan stops at 2.
        for (int len = lineups.size() - 1; i < len; i++) {
            ListingLineup lineup = lineups.get(i);
            if (!(lineup.getMatchingScore() < 1.0))
                break;
        }
        return i;
    }
}
