/*
 * Renders a counter card that does not write label text. When the tile has a label view, it stores
 * the number from computeColor in CounterStore under the item's text, or 0 when that number is
 * null. Helpers read the item's value as an Integer or a String and cache a finished label in
 * InsightManager.
 */
package selvolix.smartalytics.devicetopic;

import android.view.View;

import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards.CounterStore;
import selvolix.smartalytics.insights.InsightManager;

public class CardRenderer extends TextCardRenderer {

    public CardRenderer() {
        // Both mappers are null; the updateText below does not call them.
        super(null, null);
    }

    @Override
    public void updateText(TileContainer container, DynamicItem grd) {
        bindContainer(container, grd);
        updateBadge(container.getLayout(), grd, grd.getBadge() != null);
        styleView((View) container.getLayout(), grd);
        if (getLabelView(container) != null) {
            try {
                String text = grd.getText();
                Integer count = computeColor(container, grd);
                // A null result is stored as 0, so the store always receives a number for this
                // text.
                CounterStore.setCount(text, count != null ? count : 0);
            }
            catch (Throwable throwable) {
                // Any failure is logged, and the stored count keeps its earlier value.
                Logger2.logObjects(">gg update threw ", throwable);
            }
        }
    }

    public Integer getIntValue(DynamicItem grd) {
        // Parses the value's string form, so "42" gives 42; null is the default handed to
        // callOrDefault for text that does not parse, such as "4.2".
        return ObjectUtils.callOrDefault(() -> Integer.parseInt(getValue(grd).toString()), null);
    }

    public String getStringValue(DynamicItem grd) {
        return ObjectUtils.callOrDefault(() -> getValue(grd).toString(), null);
    }

    protected void saveLabel(DynamicItem grd, String finalLabel) {
        // Null labels are skipped, so the cache keeps any earlier entry for this text.
        if (finalLabel != null) {
            InsightManager.putCache(grd.getText(), finalLabel);
        }
    }

    public Integer computeColor(TileContainer container, DynamicItem dynamicItem) {
        throw null;
    }


}
