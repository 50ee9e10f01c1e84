package selvolix.smartalytics.app.evaluation.render;

import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.card.render.BaseCardLayoutRenderer;
import selvolix.smartalytics.cards.CounterStore;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.insights.InsightManager;

/**
 * Base of the KPI card renderers: after the usual bind, render shows the value and returns the
 * pass count, which is stored in CounterStore under the item's text. A null count stores nothing.
 */
public abstract class CardRenderer<D> extends BaseCardLayoutRenderer<D> {

    public abstract Integer render(TileContainer container, DynamicItem item);

    @Override
    public void bindModel(TileContainer holder, DynamicItem<D> model) {
        bindCard(holder, model);
        try {
            Integer count = render(holder, model);
            if (count != null) {
                CounterStore.setCount(model.getText(), count);
            }
        } catch (Throwable e) {
            Logger2.logObjects(">kpirnd render threw ", e);
        }
    }

    /**
     * The supplier's result, or null when it fails.
     */
    @Nullable
    protected Object readRaw(DynamicItem item) {
        return getValue(item);
    }

    @Nullable
    protected String readValue(DynamicItem item) {
        Object raw = readRaw(item);
        return raw != null ? raw.toString() : null;
    }

    /**
     * A number as is, or the value's text parsed as an int; null when neither works.
     */
    @Nullable
    protected Integer readInteger(DynamicItem item) {
        Object raw = readRaw(item);
        if (raw instanceof Number) {
            return ((Number) raw).intValue();
        }
        try {
            return raw != null ? Integer.valueOf(raw.toString().trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected TextView findTextView(TileContainer container) {
        return findValueView(container);
    }

    /**
     * Caches the shown value under the item's text, as the topic cards do.
     */
    protected void storeValue(DynamicItem item, String value) {
        InsightManager.putCache(item.getText(), value);
    }
}
