/*
 * Contract for creating and rebinding card holders for a BaseItem subtype, with a shared default
 * that tints the item's background and applies it.
 */
package selvolix.smartalytics.card.render;

import android.graphics.drawable.Drawable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.logging.Logger2;

public interface CardRenderer<M extends BaseItem> {

    default void applyBackground(TileContainer holder, M model) {
        Drawable background = model.getBackground();
        // A null background leaves the holder view's current background unchanged.
        if(background != null) {
            try {
                // If tinting throws, the error is logged and the untinted background is still
                // applied.
                background = UiUtils.tintDrawable(background, AppTheme.getCardBkColor());
            } catch (Throwable t) {
                Logger2.logObjects(">crdprs apply background failed to mutate background");
            }
            holder.getView().setBackground(background);
        }

    }

    TileContainer createHolder(M t);
    void bindHolder(TileContainer holder, M t);

}
