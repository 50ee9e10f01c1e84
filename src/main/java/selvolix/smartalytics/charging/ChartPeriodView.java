/*
 * Shows a row of day, week and month buttons above a ViewPager that holds one chart per calendar
 * group. Choosing a period restyles the buttons and asks BatteryStatsCache for that metric and
 * period. The cache calls back into applyData, which rebuilds every page and updates the running
 * maximum. The maximum is then pushed to the bound DynamicItem through a supplier. The constructor
 * must build the grid before updateSelection and loadData run, because both read it.
 */
package selvolix.smartalytics.charging;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;

import selvolix.smartalytics.app2.ColorAlpha;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.DataPoint;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.BatteryStatsCache;
import selvolix.smartalytics.devicetopic.ChartBase;
import selvolix.smartalytics.devicetopic.DateLineChart;
import selvolix.smartalytics.devicetopic.LineChart2;
import selvolix.smartalytics.devicetopic.MultiLineChart;
import selvolix.smartalytics.evaluation.items.UnitLabels;
import selvolix.smartalytics.pager.ChartPagerAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class ChartPeriodView extends ViewWrapper<LinearLayout> {

    /**
     * Sample count passed to every chart this view creates.
     */
    public int count;
    /**
     * Container handed to the item's runUpdater after each data load.
     */
    public TileContainer binder;
    String metricName;
    public DynamicItem dataSource;
    int height;

    public GridLayout periodGrid;
    /**
     * Tag of the active button: 1 day, 2 week, 3 month. The value -1 makes loadData do nothing.
     */
    int selectedPeriod;

    /**
     * Reassigned for every page in buildPages, so after a rebuild it holds the chart of the last
     * page built.
     */
    public ChartBase chart;
    ViewPager pager;
    /**
     * Kept so the next rebuild can remove the old listener before adding a new one. Without that,
     * listeners would pile up on the pager.
     */
    ViewPager.OnPageChangeListener pageListener;

    // states
    ButtonStyle activeStyle;
    ButtonStyle inactiveStyle;

    /**
     * Largest value seen across all loads. It starts at 0 and is never reset, so it can only grow,
     * even when the period changes. Data that is all negative leaves it at 0.
     */
    double maxValue;

    public ChartPeriodView(String metricName, int numSamples, int chartHeight, int rowHeight, DynamicItem item, TileContainer serialContainer) {

        count = numSamples;
        this.metricName = metricName;
        dataSource = item;
        binder = serialContainer;

        height = chartHeight;
        chart = new LineChart2(UnitLabels.getUnitLabel(metricName), numSamples, height);

        // Buttons are a ninth of the chart height tall: a 450 px chart gives 50 px buttons.
        int size = chartHeight / 9;
        int margin = UiUtils.getDimensionPixelSize2(Dimens.margin_small);

        // Dark mode uses the secondary text color for unselected buttons.
        int color = AppTheme.darkMode ? AppTheme.getSecondaryTextColor() : AppTheme.getTextColor();
        inactiveStyle = new ButtonStyle(color
                , AppTheme.getCardBkColor())
                .setAspectRatio(6.0F)
                .setFilled(true)
                .setAttribute(TextStyle.textGravityKey, Gravity.CENTER)
                .setAttribute(TextStyle.textTypefaceKey, AppTheme.getRegularTypeface());

        activeStyle = new ButtonStyle(AppTheme.getSecondaryTextColor(), AppTheme.getActionColor())
                .setAspectRatio(6.0F)
                .setFilled(true)
                .setAttribute(TextStyle.textGravityKey, Gravity.CENTER)
                .setAttribute(TextStyle.textTypefaceKey, AppTheme.getRegularTypeface());

        pager = new ViewPager(Session.getContext());
        pager.setLayoutParams(LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // 20 px gap shown between neighbouring charts while swiping.
        pager.setPageMargin(20);

        // pager will hold a max # of charts in memory on either side of the current displayed
        pager.setOffscreenPageLimit(8);

        // period tags: 1 = day, 2 = week, 3 = month
        periodGrid = ViewFactory.gridLayout(
                LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, UiUtils.getDimensionPixelSize2(Dimens.margin_medium), 0, UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
                ViewFactory.fullyRoundedButton(
                        LayoutParamsFactory.marginLayoutParams(rowHeight, size, margin, 0, 0, 0),
                        UiUtils.getString2(StringRes2.unit_day),
                        ViewProps.tag(1),
                        ViewProps.viewAction(this::onPeriodSelected)
                ),
                ViewFactory.fullyRoundedButton(
                        LayoutParamsFactory.marginLayoutParams(rowHeight, size, margin, 0, 0, 0),
                        UiUtils.getString2(StringRes2.unit_week),
                        ViewProps.tag(2),
                        ViewProps.viewAction(this::onPeriodSelected)
                ),
                ViewFactory.fullyRoundedButton(
                        LayoutParamsFactory.marginLayoutParams(rowHeight, size, margin, 0, 0, 0),
                        UiUtils.getString2(StringRes2.unit_month),
                        ViewProps.tag(3),
                        ViewProps.viewAction(this::onPeriodSelected)
                )
        );

        view = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                periodGrid,
                pager
        );

        // no daily view for projected values
        boolean projected = "Battery autonomy".equals(metricName);
        if (projected) {
            periodGrid.removeViewAt(0);
        }

        view.setGravity(Gravity.CENTER_HORIZONTAL);

        selectedPeriod = projected ? 3 : 1;
        updateSelection();

        // Runs after updateSelection, so the highlighted button already matches the period being
        // fetched.
        loadData();
    }

    /**
     * Callback from fetchStats. Pages are rebuilt first. The maximum is then folded in over every
     * value of every point. Last, the item gets a supplier returning that maximum and is re-run,
     * so it reads the updated number.
     */
    void applyData(TreeSet<DataPoint> data) {

        Logger2.logObjects(">kpgrhld display ", data);
        buildPages(data);

        for (DataPoint point : data) {
            for (double d : point.values) {
                if (d > maxValue) {
                    maxValue = d;
                }
            }
        }

        BaseItem item = dataSource;
        if (item != null) {
            item.setSupplier(this::getMaxValue);
            item.runUpdater(binder, item);
        }
    }

    /**
     * Views without an Integer tag are ignored. Tapping the already selected button still triggers
     * a new fetch.
     */
    void onPeriodSelected(View v) {

        Integer val = UiUtils.getTagOfType(v, Integer.class);
        if (val != null) {

            selectedPeriod = val;
            updateSelection();
            loadData();
        }
    }

    public double getMaxValue() {
        return maxValue;
    }

    void loadData() {

        if (metricName == null || selectedPeriod == -1) {
            return;
        }

        // applyData is passed as the result callback. Pages change only when the cache calls it.
        BatteryStatsCache.getInstance().fetchStats(metricName, selectedPeriod, true, this::applyData);
    }

    /**
     * Objects.equals also copes with a child that has no tag. Such a child gets the inactive
     * style.
     */
    void updateSelection() {

        for (int i = 0; i < periodGrid.getChildCount(); i++) {
            View view = periodGrid.getChildAt(i);
            Integer val = UiUtils.getTagOfType(view, Integer.class);
            if (Objects.equals(val, selectedPeriod)) {
                activeStyle.applyAll(view);
            }
            else {
                inactiveStyle.applyAll(view);
            }
        }
    }

    void buildPages(TreeSet<DataPoint> data) {

        // TreeMap keeps the keys ascending, so pages run in order of year and calendar field. The
        // key combines the year with the field value, so points from different years get separate pages.
        Map<Integer, List<DataPoint>> byPos = new TreeMap<>();

        // calendar field the points are grouped by, one page per group
        int byRunner;

		// Period 2 groups by week and 3 by month. Any other value, including 1, groups by day of
		// year.
		switch (selectedPeriod) {
			case 2:
                byRunner = Calendar.WEEK_OF_YEAR;
                break;
			case 3:
                byRunner = Calendar.MONTH;
                break;
            default:
                byRunner = Calendar.DAY_OF_YEAR;
                break;
		}

        // One Calendar, in the default time zone, is reused for every point.
        Calendar endTime = Calendar.getInstance();

        for (DataPoint point : data) {

            endTime.setTimeInMillis(point.timestamp);
            int pos = endTime.get(byRunner);
            int year = endTime.get(Calendar.YEAR);
            // Calendar can put late-December days in week 1 and early-January days in week 52 or
            // 53. Moving the year keeps those days with the week they belong to. For example, a
            // week-1 day in December 2024 gets year 2025, so its key is 2025001.
            if (byRunner == Calendar.WEEK_OF_YEAR) {
                int month = endTime.get(Calendar.MONTH);
                if (pos == 1 && month == Calendar.DECEMBER) {
                    year++;
                } else if (pos >= 52 && month == Calendar.JANUARY) {
                    year--;
                }
            }
            // The position is below 1000 (day of year at most 366, week at most 53, month 0 to
            // 11), so the keys of different years never collide. Day 45 of 2024 gives 2024045.
            // January 2024 gives 2024000, because MONTH starts at 0.
            pos += year * 1000;

            List<DataPoint> position = byPos.get(pos);

            if (position == null) {
                position = new Vector<>();
                byPos.put(pos, position);
            }

            position.add(point);
        }

        // A new adapter on every rebuild, so pages from the previous period are dropped when it is
        // set.
        final ChartPagerAdapter adapter = new ChartPagerAdapter();

        adapter.setTitle(UnitLabels.getUnitLabel(metricName));

        List<ChartBase> items = adapter.getItems();

        for (Integer position : byPos.keySet()) {

            List<DataPoint> positionPoints = byPos.get(position);

            Logger2.logObjects(">kpigrphld chart pts for #", position, ":", positionPoints);

            String unitLabel = UnitLabels.getUnitLabel(metricName);

            // Daily pages always use LineChart2. For other periods, only the first point decides:
            // more than one value per point gives a multi-line chart, and one value gives a date
            // line chart.
            if (selectedPeriod == 1) {

                chart = new LineChart2(unitLabel, count, height);
            }
            else {
                if (!positionPoints.isEmpty() && positionPoints.get(0).values.length > 1) {

                    chart = new MultiLineChart(unitLabel, count, height);
                }
                else {

                    chart = new DateLineChart(count, height, unitLabel);
                }
            }

            // 0-100

            if ("Battery Level".equals(metricName)) {
                ColorAlpha.withAlpha(AppTheme.getOrangeColor(), 32);

                // Fixes the left axis to 0 to 100. The chart must be a BarChart or a
                // CandleStickChart. Any other type, or a null chart, throws inside the try, the
                // throw is swallowed, and the axis keeps its automatic range.
                Chart internal = chart.getChart();
                try {

                    AxisBase axis = internal instanceof BarChart ? ((BarChart) internal).getAxisLeft() : ((CandleStickChart) internal).getAxisLeft();

                    axis.setAxisMinimum(0);
                    axis.setAxisMaximum(100);

                } catch (Throwable ignored) {

                }
            }

            // Pages are added in ascending key order, so pager index matches the ordering of the
            // TreeMap.
            items.add(chart);
            chart.setPeriod(selectedPeriod);
            chart.plot(positionPoints, metricName);
        }

        pager.setAdapter(adapter);

        if (pageListener != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Activates only the chart of a page that exists. Indices outside the adapter's
                // list are ignored.
                List<ChartBase> items = adapter.getItems();
                if (i >= 0 && i < items.size()) {
                    items.get(i).activate();
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        pager.addOnPageChangeListener(pageListener);

        // Opens on the newest group, the largest key. With no pages lastPos is -1 and nothing
        // is opened.
        int lastPos = adapter.getCount() - 1;
        if (lastPos >= 0) {
            pager.setCurrentItem(lastPos);
            adapter.getItems().get(lastPos).activate();
        }

        // Forces a redraw after the adapter and the current item have been replaced.
        pager.invalidate();
    }
}
