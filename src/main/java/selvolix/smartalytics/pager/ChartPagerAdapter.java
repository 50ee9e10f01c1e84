/*
 * Builds pager pages from a list of charts. Each page is a card-styled relative layout that holds
 * the chart's legend, the chart itself, a title at the top left shared by all pages, and an empty
 * label centred at the top. Callers fill the list returned by getItems and may set the title. The
 * pager then reads getCount and asks instantiateItem for pages, which are built by createPageView.
 * The title is read only when a page is built, so setting it later affects only pages built
 * afterwards.
 */
package selvolix.smartalytics.pager;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.github.mikephil.charting.charts.Chart;

import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.devicetopic.ChartBase;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;

import java.util.List;
import java.util.Vector;

public class ChartPagerAdapter extends PagerAdapter {

    /**
     * Shared by every page; a null title is shown as an empty string.
     */
    String title;
    /**
     * Live backing list handed out by getItems, so getCount always reflects whatever callers have
     * added or removed.
     */
    List<ChartBase> items = new Vector<>();

    @Override
    public int getCount() {
        return items.size();
    }

    public List<ChartBase> getItems() {
        return items;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 90% of the pager width, so a strip of the neighbouring page stays
        // visible at the edge.
        return 0.9f;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ChartBase page = items.get(position);
        View pageView = null;
        // a chart that is already attached elsewhere gets no new page view
        if (page.getChart().getParent() == null) {
            pageView = createPageView(page);
            container.addView(pageView);
        }
        // If the chart already has a parent, nothing is added to the container and null is
        // returned as the page key.
        return pageView;
    }

    /**
     * Page views are not removed from the container here, so views that have been built stay
     * attached.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull
            Object object) {
    }

    View createPageView(ChartBase chartBase) {
        Chart chart = chartBase.getChart();
        // Used as padding on all four sides of the card frame.
        int margin =  UiUtils.getDimensionPixelSize2(Dimens.margin_small);
        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewFactory.apply(titleParams, r -> {
            r.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            r.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        });
        TextView titleView = ViewFactory.textView(
                titleParams,
                title != null ?  title : "",
                ViewProps.textColor( AppTheme.getTextColor()),
                ViewProps.textSize(12f),
                ViewProps.textGravity(Gravity.BOTTOM | Gravity.CENTER),
                AppTheme.getBoldTypeface(),
                ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_tiny), 0),
                ViewProps.backgroundColor(AppTheme.getCardBkColor())
        );
        RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewFactory.apply(labelParams, r -> {
            r.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            r.addRule(RelativeLayout.CENTER_HORIZONTAL);
        });
        TextView labelView = ViewFactory.textView(
                labelParams,
                "",
                ViewProps.textColor( AppTheme.getTextColor()),
                ViewProps.textSize(14f),
                ViewProps.textGravity(Gravity.BOTTOM | Gravity.CENTER),
                AppTheme.getRegularTypeface(),
                ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_tiny), 0),
                ViewProps.backgroundColor(AppTheme.getCardBkColor())
        );
        // Children are added in the order legend, chart, title, label. In a RelativeLayout later
        // children draw on top, so the title and label sit over the top of the chart.
        View frame = ViewFactory.relativeLayout(
                LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                ViewProps.padding(new int[]{margin}),
                ViewProps.background(AppTheme.getCardDrawable()),
                chartBase.getLegend(),
                chart,
                titleView,
                labelView
        );
        // The label is created empty. Apart from the frame, this is the only place that keeps a
        // reference to the view.
        chartBase.setLabel(labelView);
        return frame;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
