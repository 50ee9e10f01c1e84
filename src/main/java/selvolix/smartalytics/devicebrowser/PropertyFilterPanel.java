/*
 * Builds the device filter screen: a scrollable group of property filter rows, an add button that
 * opens a chooser card over the panel, and an apply button whose label shows the matching count.
 * Rows are DevicePropertyFilter objects kept in filterViews by property id and listed in
 * selectedProperties, and collectFilters reads them back through each row view's tag. Any row
 * change calls refreshResults, which requests a count from DeviceSelector and shows the progress
 * bar; setResultCount later writes the count into the label. needsRefresh and a delayed
 * enableRefresh retry the request when it reports no update.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.devicebrowser.ResIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DevicePropertyLoader;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.cards2.SelectionCard;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.SvgAnnotation;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyFilterPanel extends ViewWrapper<ViewGroup> {

    Typeface typeface;
    public CompositeView addButton;
    public FullyRoundedButton applyButton;
    public ProgressBar progressBar;
    public LinearLayout propertiesGroup;
    private SelectionCard<DeviceProperty<?>> chooser;

    /**
     * Keyed by property id; addProperty uses it to ignore a property that already has a row.
     */
    private Map<String, DevicePropertyFilter> filterViews;
    /**
     * Properties that have a row, in the order added; handed to the chooser as its current
     * selection.
     */
    public List<DeviceProperty<?>> selectedProperties;
    public ScrollView scrollView;
    private int iconSize;
    private int gutter;
    private TextMarker applyLabel;
    private int largeMargin;
    public int smallMargin;
    /**
     * True when no delayed retry is pending: refreshResults clears it when it schedules one and
     * enableRefresh sets it again. Volatile so a write is visible across threads.
     */
    private volatile boolean needsRefresh;

    public PropertyFilterPanel(int cardWidth, int cardHeight) {
        view = UiUtils.inflateView(LayoutIds.view_properties_filter);
        view.setBackgroundColor(AppTheme.getScreenBkColor());
        // Sizes scale with card height in integer math: a 640 px card gives an iconSize of 34 and
        // a gutter of 26 (640 / 24 truncated).
        iconSize = 17 * cardHeight / 320;
        gutter = cardHeight / 24;
        largeMargin = UiUtils.getDimensionPixelSize(DimenIds.margin_xlarge);

        typeface = FontCache.getRegularTypeface();
        smallMargin = UiUtils.getDimensionPixelSize(DimenIds.margin_medium);
        needsRefresh = true;
        filterViews = new HashMap<>();
        selectedProperties = new ArrayList<>();

        addButton = view.findViewById(ResIds.add_property_button);
        ViewGroup.LayoutParams imageParams = UiUtils.getLayoutParams(addButton);
        imageParams.height = imageParams.width = iconSize;
        AbstractRenderer<Rect> layer;
        // The add icon comes from an SVG asset; if loading or parsing fails, a green circle
        // drawable is used instead.
        try {
            SVG addSvg = SVG.getFromAsset(Session.getAssets(), "v_add_green.svg");
            layer = (AbstractRenderer) new SvgAnnotation(addSvg);
        }
        catch (Exception ex) {
            layer = (AbstractRenderer) new DrawableRenderer(UiUtils.getDrawable(DrawableIds.ic_circle_green));
        }
        layer.setRelativeBounds(new RelativeRect(0, 0));
        addButton.addLayer(layer);

        applyButton = view.findViewById(ResIds.apply_button);
        ThemeRegistry.getTheme("market_RndButtonTheme").applyAll(applyButton);

        progressBar = view.findViewById(ResIds.filtering_progress);
        scrollView = view.findViewById(ResIds.property_scroll);
        propertiesGroup = view.findViewById(ResIds.device_properties_group);

        // Before the property loader is ready, the panel starts with the capacity properties as
        // rows. This must come after progressBar and propertiesGroup are found, because
        // addProperties ends in refreshResults, which uses both.
        if (!DevicePropertyLoader.isInitialized()) {
            clearProperties();
            addProperties(DeviceProperties.getCapacityProperties());
        }

        addButton.setOnClickListener(v -> showChooser());

        // The label takes the middle 60% of the button's width and roughly the middle third of its
        // height.
        applyLabel = applyButton.addTextLayer(UiUtils.getString(StringIds.filters_apply).toUpperCase(),
                UiUtils.getColor(ColorIds.white), new RelativeRect(0.2f, 0.33f, 0.8f, 0.67f));
        applyLabel.setAutoSize(false);
        applyLabel.setHeightFlag((byte) 0x1f);
        Paint paint = applyLabel.getPaint();
        paint.setTextSize(UiUtils.getDimensionPixelSize(DimenIds.text_14));
        // If the bold font cannot be loaded, the label and the title keep their current typefaces.
        try {
            Typeface bold = FontCache.getBoldTypefaceOrLoad();
            paint.setTypeface(bold);
            TextView titleSample = view.findViewById(ResIds.title_text);
            titleSample.setTypeface(bold);
            paint.setTypeface(bold);
        }
        catch (Throwable e) { }

    }

    /**
     * Shows the progress bar on every call. When DeviceSelector reports the count was not updated
     * and no retry is pending, it schedules enableRefresh after 800 ms and blocks further retries
     * until that runs; calls in between only show the bar.
     */
    public void refreshResults() {
        boolean countUpdated = DeviceSelector.requestFilterCount(collectFilters());
        progressBar.setVisibility(View.VISIBLE);
        if (!countUpdated && needsRefresh) {
            ThreadHelper.postDelayed(this::enableRefresh, 800L);
            needsRefresh = false;
        }
    }

    /**
     * Each child of propertiesGroup must carry its DevicePropertyFilter as tag; each filter
     * appends its own entries, so one row may add none, one or several filters. With no rows the
     * list is empty.
     */
    @NonNull
    public List<PropertyFilter> collectFilters() {
        int viewCount = propertiesGroup.getChildCount();
        ArrayList<PropertyFilter> result = new ArrayList<>();

        for (int i = 0; i < viewCount; i += 1) {
            View group = propertiesGroup.getChildAt(i);
            DevicePropertyFilter view = (DevicePropertyFilter) group.getTag();
            view.addFilterTo(result);
        }

        return result;
    }

    /**
     * Resets the rows, the id map and the list together so the three stay in step.
     */
    public void clearProperties() {
        propertiesGroup.removeAllViews();
        filterViews.clear();
        selectedProperties.clear();
    }

    /**
     * Runs from the delayed post: re-arms retries, then requests the count again.
     */
    void enableRefresh() {
        needsRefresh = true;
        refreshResults();
    }

    /**
     * Detaches and drops the card, so the next showChooser builds a fresh one with the current
     * selection.
     */
    void removeChooser() {
        if (chooser != null) {
            view.removeView(chooser.getView());
            chooser = null;
        }
    }

    void onFilterChanged() {
        refreshResults();
    }

    /**
     * Does nothing while a chooser is open. Otherwise builds a card of all filter properties with
     * the current rows marked, lays it over the panel, and wires confirm to restoreProperties and
     * cancel to removeChooser.
     */
    void showChooser() {
        Analytics2.trackName("CYNS_sc2_plus_button");
        if (chooser == null) {
            List<DeviceProperty<?>> properties = DeviceProperties.getFilterProperties();
            PropertyToggleItem<DeviceProperty<?>> card = new PropertyToggleItem<>(
                    UiUtils.getString(StringIds.filters_add_properties), this::createPropertyItem, largeMargin, gutter);
            card.updateItems(properties, selectedProperties);
            chooser = card;

            List<DeviceProperty<?>> validProperties = new ArrayList<>(properties);
            validProperties.removeAll(selectedProperties);
            view.addView(chooser.getView(), ViewFactory.createLayoutParams(-1, -1));
            chooser.selectListener = this::restoreProperties;
            chooser.cancelListener = c -> removeChooser();
        }
    }

    /**
     * Each property starts from its recommended value when one converts, else from its own value;
     * one count request follows the whole batch. A throw stops the loop and skips the count
     * request.
     */
    void addProperties(List<DeviceProperty<?>> properties) {
        try {
            Map<String, ?> recm = getRecommendedValues();
            for (DeviceProperty<?> property : properties) {
                Object converted = DeviceProperties.convertValue(property, recm.get(property.getId()));
                if (converted == null) {
                    converted = property.getValue();
                }
                addProperty((DeviceProperty) property, converted);
            }
            refreshResults();
        }
        catch (Throwable e) {
        }
    }

    /**
     * Any failure along the chain, such as a missing recommendation, yields an empty map, so
     * callers can look up ids without null checks.
     */
    @NonNull
    public Map<String, ?> getRecommendedValues() {
        Map<String, ?> recm;
        try {
            recm = DeviceSelector.getDeviceDetails().getRecommendation().recommendedValues();
        }
        catch (Throwable e) {
            recm = new HashMap<>();
        }
        return recm;
    }

    <P> void restoreProperties(SelectionCard<DeviceProperty<P>> c) {
        Map<String, ?> recm = getRecommendedValues();
        // Rebuilds every row from the chooser's selection in its order: clearing first drops
        // deselected rows, and kept properties still pick up their last slider value through the
        // value map checked in addProperty.
        clearProperties();

        for (DeviceProperty<P> property : c.selected) {
            Object converted = DeviceProperties.convertValue(property, recm.get(property.getId()));
            if (converted == null) {
                converted = property.getValue();
            }
            addProperty(property, (P) converted);
        }
        removeChooser();
        refreshResults();
    }

    /**
     * A property that already has a row is ignored. The starting value is, in order of preference,
     * the one stored in DeviceProperties' value map under this id (written by SliderFilter on each
     * change), then value, then the property's own default through the one-argument withProperty.
     */
    public <P> void addProperty(DeviceProperty<P> property, P value) {
        String propertyId = property.getId();
        if (!filterViews.containsKey(propertyId)) {
            try {
                LinearLayout.LayoutParams params = ViewFactory.createLinearLayoutParams(-1, -2);
                UiUtils.getDimensionPixelSize(DimenIds.margin_large);

                params.topMargin = 0;
                DevicePropertyFilter view = createFilterView(property);
                propertiesGroup.addView(view.getView(), params);

                P propertyValue = ObjectUtils.callOrDefault(() -> (P) DeviceProperties.getValueMap().get(propertyId), null);
                Logger2.logObjects(">prpflthld ini val (", propertyId, ") = ", propertyValue);
                if (propertyValue != null) {
                    view.withProperty(property, propertyValue);
                }
                else if (value != null) {
                    view.withProperty(property, value);
                }
                else {
                    view.withProperty(property);
                }

                // For slider rows, registering after withProperty means setting the initial value
                // does not itself trigger a count request.
                view.setCallback(this::onFilterChanged);
                filterViews.put(propertyId, view);
                selectedProperties.add(property);
            }
            catch (Exception e) {
                // A failure shows a message naming the property, and the property is not recorded
                // in filterViews or selectedProperties.
                e.printStackTrace();
                ActivityLauncher.broadcastAction(new MessageAction("failed adding " + property.name() + " filter"));
            }
        }
    }

    /**
     * Picks the row type by property id: maxPrice gets a reversed slider whose fill runs from the
     * left end to the thumb, brand a text list row, ipkPriceRange the price range slider, every
     * other id a plain slider. Slider value text is 1.5 times iconSize wide, e.g. 51 px for 34.
     */
    DevicePropertyFilter createFilterView(@NonNull DeviceProperty<?> property) {
        String propertyId = property.getId();
        if ("maxPrice".equals(propertyId)) {
            SliderFilter filter = new SliderFilter<>(iconSize, iconSize * 3 / 2);
            filter.reversed = true;
            return filter;
        }
        else if ("brand".equals(propertyId)) {
            return new TextListPropertyRow<>(view, gutter);
        }
        else if ("ipkPriceRange".equals(propertyId)) {
            return new PriceRangeFilter(iconSize, iconSize * 3 / 2);
        }
        else {
            return new SliderFilter<>(iconSize, iconSize * 3 / 2);
        }
    }

    /**
     * Renders one chooser entry: the property name plus an item_image sized gutter square, which
     * PropertyToggleItem fills with its add or remove icon.
     */
    public View createPropertyItem(@NonNull DeviceProperty<?> property) {
        View view = UiUtils.inflateView(LayoutIds.item_device_property);
        TextView name = view.findViewById(ResIds.item_name);
        name.setText(property.name());
        name.setTypeface(typeface);
        name.setTextColor(AppTheme.getTextColor());

        ImageView nameImage = view.findViewById(ResIds.item_image);
        PropertyToggleItem.setIconSize(nameImage, gutter);

        view.setPadding(largeMargin, smallMargin, largeMargin, 0);
        return view;
    }

    /**
     * The label reads the apply template filled with countText, in upper case.
     */
    public void setResultCount(@NonNull String countText) {
        String labelText = String.format(UiUtils.getString(StringIds.filters_apply_template), countText).toUpperCase();
        applyLabel.setTarget(labelText);
        applyButton.invalidate();
        // The bar stays visible while a retry is pending.
        if (needsRefresh) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Parsing falls back to null, so only text that parses to zero is tracked.
        Integer count = ThreadHelper.callSafely(() -> Integer.parseInt(countText), null);
        if (count != null && count == 0) {
            Analytics2.trackName("app_act_CYSN_0_offers");
        }
    }

}
