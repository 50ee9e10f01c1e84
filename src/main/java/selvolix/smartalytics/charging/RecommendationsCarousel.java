/*
 * Shows a titled ViewPager of recommendation pages that turns by itself every five seconds,
 * running forward to the last page and back to the first. setRecommendations hides the view for a
 * null or empty list. Otherwise it installs a new adapter, returns to page 0 and starts the timer
 * when there are at least two items.
 */
package selvolix.smartalytics.charging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.eval.model.net.Recommendation;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.pager.RecommendationPagerAdapter;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class RecommendationsCarousel extends ViewWrapper<ViewGroup> {

    ViewPager pager;
    RecommendationPagerAdapter adapter;
    int pageWidth;
    TextView titleView;
    /**
     * +1 moves forward and -1 moves back; advancePage flips the value at either end.
     */
    int scrollDirection = 1;
    int currentPage;

    public RecommendationsCarousel(int width) {
        pageWidth = width;
        pager = new ViewPager(Session.getContext());
        // Pages are 23/20 of the width tall; a width of 400 gives 460.
        pager.setLayoutParams(
                LayoutParamsFactory.marginLayoutParams(
                        MATCH_PARENT, width * 23 / 20
                )
        );

        view = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
                ,titleView = ViewFactory.textView(
                        UiUtils.getString2(StringRes2.product_recommendations)
                        ,AppTheme.getTextColor()
                        ,ViewProps.textSize(18.0f)
                        ,ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_large))
                        ,AppTheme.getRegularTypeface()
                )
                ,pager
        );
    }

    public void setRecommendations(List<Recommendation> items) {
        if(items == null || items.size() <= 0) {
            setVisibility2(View.GONE);
            return;
        }
        adapter = new RecommendationPagerAdapter(items, pageWidth);
        pager.setAdapter(adapter);
        currentPage = 0;
        pager.setCurrentItem(currentPage);
        pager.requestLayout();
        // A single page never starts the timer.
        if(items.size() > 1)
            scheduleNextPage();
    }

    void scheduleNextPage() {
        ThreadHelper.postDelayed(this::advancePage, 5000);
    }

    // moves one page on, turning around at either end
    void advancePage() {
        // With 3 pages the sequence from 0 is 1, 2, 1, 0, 1 and so on. If the next index falls
        // outside the pages, as with a single page going from 0 to 1, the index returns to 0 and
        // no further turn is scheduled.
        int count = adapter.pageCount();
        if(currentPage <= 0)
            scrollDirection = 1;
        else if (currentPage >= (count - 1))
            scrollDirection = -1;
        currentPage += scrollDirection;
        if(currentPage >= 0 && currentPage < count) {
            pager.setCurrentItem(currentPage);
            scheduleNextPage();
        }
        else {
            currentPage = 0;
        }
    }
}
