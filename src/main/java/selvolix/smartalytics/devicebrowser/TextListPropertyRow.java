/*
 * A filter row for one device property. For a MultipleValueEnumDeviceProperty, the selected values
 * are kept in the property's getAvailableValues list and shown as chips in a flow layout. A tap
 * opens a PropertyToggleItem selection card inside the given container. When the card changes, the
 * selection is written back into that list, the chips are rebuilt, and the callback runs.
 * addFilterTo later turns each selected value into a PropertyFilter. Other property types show
 * their formatted value as text and leave filtering to the superclass.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.SelectionCard;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.listings.ColorIds;
import selvolix.smartalytics.listings.DimenIds;
import selvolix.smartalytics.listings.LayoutIds;
import selvolix.smartalytics.listings.ResIds;
import selvolix.smartalytics.listings.StringIds;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.device.MultipleValueEnumDeviceProperty;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class TextListPropertyRow<P> extends DevicePropertyFilter<P, View> {
    public TextView titleText;
    public View helpImage;
    public TextView valueText;
    public ViewGroup container;
    FlowLayout valueFlow;
    Typeface typeface;
    public int itemPaddingLeft,itemPaddingTop,imageResId;
    public Runnable callback;

    /**
     * container is where the selection card is added when the row is tapped; the root view is
     * tagged with this row.
     */
    public TextListPropertyRow(ViewGroup container, int imageResId) {
        this.container = container;
        View view = UiUtils.inflateView(LayoutIds.view_device_property_text_list);
        view.setTag(this);
        titleText = (TextView) view.findViewById(ResIds.title_text);
        helpImage = view.findViewById(ResIds.help_image);
        valueText = (TextView) view.findViewById(ResIds.value_text);
        // Tapping either the text or the chip area opens the same selection card.
        valueText.setOnClickListener($ -> openBrandFilter());
        valueFlow = (FlowLayout) view.findViewById(ResIds.value_flow);
        valueFlow.setOnClickListener($ -> openBrandFilter());
        this.imageResId=imageResId;
        itemPaddingLeft=UiUtils.getDimensionPixelSize2(DimenIds.margin_xlarge);
        itemPaddingTop=UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);
        typeface = FontCache.getRegularTypeface();
        itemPaddingTop = UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);
        this.view = view;
    }

    @Override
    public DevicePropertyFilter<P, ?> withProperty(DeviceProperty<P> property, P... selected) {
        this.property = property;
        titleText.setText(property.name());
        if (selected != null && selected.length > 0) {
            List<P> items = ObjectUtils.newArrayList(selected);
            setSelectedValues(items);
        }
        refreshValues();
        return this;
    }

    /**
     * Rebuilds the chips from scratch on each call. No selection gives a very light gray
     * background and any selection a transparent one. Any failure prints its trace and leaves the
     * row partly updated.
     */
    void refreshValues() {
        try {
            if (property instanceof MultipleValueEnumDeviceProperty) {
                valueFlow.removeAllViews();
                MultipleValueEnumDeviceProperty enumEntry = (MultipleValueEnumDeviceProperty) property;
                List<P> availValues = enumEntry.getAvailableValues();
                for (P ch : availValues) {
                    String label = enumEntry.format(ch);
                    valueFlow.addView(createBrandView(label), ViewFactory.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                int bgColor = availValues.isEmpty() ? UiUtils.getColor(ColorIds.gray_ultra_light) : Color.TRANSPARENT;
                valueFlow.setBackgroundColor(bgColor);
            } else {
                valueText.setVisibility(View.VISIBLE);
                String label = property.format(property.getValue());
                valueText.setText(label);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each call adds a new full-size card to the container. The card lists the property's full
     * value list and marks the current selection; the caption is always the brand string.
     */
    public void openBrandFilter() {
        String caption = UiUtils.getString2(StringIds.filterprop_brand);
        PropertyToggleItem scBrand = new PropertyToggleItem<>(caption, this::createItemView, itemPaddingLeft,imageResId);
        scBrand.selectListener = (Consumer<SelectionCard>) this::onFilterChanged;
        if (this.property instanceof MultipleValueEnumDeviceProperty) {
            MultipleValueEnumDeviceProperty enumProp = (MultipleValueEnumDeviceProperty) this.property;
            scBrand.updateItems(enumProp.getValueList(), enumProp.getAvailableValues());
        }
        container.addView(scBrand.getView(), ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Writes into the list that getAvailableValues returns instead of replacing it, so other
     * readers of that list see the new selection. Non-enum properties are left unchanged.
     */
    void setSelectedValues(List<P> selected) {
        if (property instanceof MultipleValueEnumDeviceProperty) {
            MultipleValueEnumDeviceProperty enumProp = (MultipleValueEnumDeviceProperty) property;
            List<P> selectedOut = enumProp.getAvailableValues();
            selectedOut.clear();
            selectedOut.addAll(selected);
        }
    }

    /**
     * Item rows get equal left and right padding from margin_xlarge, top padding from
     * margin_medium, and no bottom padding.
     */
    public View createItemView(@NonNull P item) {
        View view = UiUtils.inflateView(LayoutIds.item_device_property);
        TextView itemName = (TextView) view.findViewById(ResIds.item_name);
        itemName.setText(item.toString());
        itemName.setTypeface(typeface);
        itemName.setTextColor(AppTheme.getTextColor());
        PropertyToggleItem.setIconSize((ImageView) view.findViewById(ResIds.item_image), imageResId);
        int pad = itemPaddingLeft;
        view.setPadding(pad, itemPaddingTop, pad, 0);
        return view;
    }

    /**
     * Builds one chip: black text over a filled light gray border layer.
     */
    View createBrandView(String brand) {
        View view = UiUtils.inflateView(LayoutIds.view_brand_text);
        TextView title = (TextView) view.findViewById(ResIds.title_text);
        title.setText(brand);
        title.setTextColor(Color.BLACK);
        CompositeView cv = (CompositeView) view.findViewById(ResIds.composite_view);
        BorderRenderer renderer = new BorderRenderer();
        renderer.setRelativeBounds(new RelativeRect(0F, 0F));
        renderer.setColor2(0xFFDDDDDD);
        renderer.setFilled(true);
        cv.addLayer(renderer);
        return view;
    }

    /**
     * With no callback set, the card's selection is ignored entirely, so setCallback must run
     * before the card is used.
     */
    void onFilterChanged(SelectionCard<P> selectionCard) {
        if (callback != null) {
            setSelectedValues(selectionCard.selected);
            refreshValues();
            callback.run();
        }
    }

    @Nullable
    @Override
    public void addFilterTo(List<PropertyFilter> filters) {
        try {
            if (property instanceof MultipleValueEnumDeviceProperty) {
                MultipleValueEnumDeviceProperty<P> enumProp = (MultipleValueEnumDeviceProperty) property;
                for (P p : enumProp.getAvailableValues()) {
                    String value = property.convertFor(p, "backendTransf", p.toString());
                    PropertyFilter f1 = new PropertyFilter(property.getId(), value, filters.size() + 1);
                    filters.add(f1);
                }
            } else {
                super.addFilterTo(filters);
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }


}
