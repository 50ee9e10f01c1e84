/*
 * Renders a text card for a comparable value D. After binding and styling the tile, it formats the
 * current value into the label, caches that label in InsightManager, colours the text, and stores
 * the background mapper's result as a count in CounterStore, with cache and count keyed by the
 * item's text. The two mapper functions given at construction turn the value into that count and
 * into the text colour.
 */
package selvolix.smartalytics.devicetopic;

import android.view.View;
import android.widget.TextView;

import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.card.render.BaseCardLayoutRenderer;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards.CounterStore;
import selvolix.smartalytics.insights.InsightManager;

public class TextCardRenderer<D extends Comparable<D>> extends BaseCardLayoutRenderer<D> {

    protected Function<D, Integer> backgroundMapper;
    protected Function<D, Integer> textColorMapper;

    public TextCardRenderer(Function<D, Integer> textColorMapper, Function<D, Integer> backgroundMapper) {
        this.textColorMapper = textColorMapper;
        this.backgroundMapper = backgroundMapper;
    }

    /**
     * Kick-off refresh of text contents.
     */
    @Override
    public void updateText(TileContainer container, DynamicItem<D> grd) {
        bindContainer(container, grd);
        // The badge is shown only when the item carries one.
        updateBadge(container.getLayout(), grd, grd.getBadge() != null);
        styleView((View) container.getLayout(), grd);
        TextView label = getLabelView(container);
        if (label != null) {
            try {
                String text = grd.getText();
                D current = getValue(grd);
                // A null value clears the label and stores a count of 0.
                if (current != null) {
                    Function format = (Function) grd.getFormatter();
                    String finalLabel = (String) format.apply(current);
                    label.setText(finalLabel);
                    InsightManager.putCache(text, finalLabel);
                    // Caching happens before either mapper runs, so if a mapper throws, the label
                    // and cache are updated but the colour and count are not. Both mappers must be
                    // set once a value is present.
                    int count =  backgroundMapper.apply(current);
                    label.setTextColor(
                        textColorMapper.apply(current));
                    CounterStore.setCount(text, count);
                }
                else {
                    label.setText("");
                    CounterStore.setCount(text, 0);
                }
            }
            catch (Throwable throwable) {
                // Any failure, from the formatter, its cast or a mapper, is logged and not
                // rethrown.
                Logger2.logObjects(">gg update threw ", throwable);
            }
        }
    }

}
