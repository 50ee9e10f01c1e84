/*
 * Base for StaticItem renderers that supplies a TileContainer sized to the item's width and
 * height.
 */
package selvolix.smartalytics.card.render;

import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.StaticItem;

public abstract class BaseCardRenderer<D> implements CardRenderer<StaticItem> {

    protected TileContainer newHolder(StaticItem t) {
        return new TileContainer(t.getWidth(), t.getHeight());
    }


}
