/*
 * List entry that either wraps a DynamicItem or holds plain fallback text. Each getter reads the
 * wrapped item live and falls back only when no item is wrapped.
 */
package selvolix.smartalytics.app2.items;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.model.DynamicItem;

public class TextItem implements ListItem {

    protected DynamicItem source;
    protected String fallbackText;

    public TextItem(DynamicItem source) {
        this.source = source;
    }

    @Override
    @Nullable
    public String getText() {
        // Uses the item's label rather than its text; when built with TextItem(String), source is
        // null and the stored string is returned.
        return this.source == null ? fallbackText : this.source.getLabel();
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return this.source == null ? null : this.source.getIcon();
    }

    public String getDescription() {
        return this.source == null ? null : this.source.getText();
    }

    public TextItem(String text) {
        this.fallbackText = text;
    }
}
