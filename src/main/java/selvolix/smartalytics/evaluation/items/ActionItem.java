/*
 * Holds a value with an icon, a title returned as its display text, and an optional Runnable that
 * callers set and read back after construction.
 */
package selvolix.smartalytics.evaluation.items;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.ValueItem;

/**
 * Model for item with assigned action
 *
 */

public class ActionItem<D> extends ValueItem<D> {

    protected Runnable action;
    protected String title;

    public ActionItem(@NonNull D value, String title, Drawable icon) {
        super(value, icon);
        this.title = title;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    @Nullable
    public Runnable getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getText() {
        return title;
    }

    /**
     * True only when the stored value is an instance of clazz or of one of its subtypes.
     */
    public boolean matchesType(Class<?> clazz) {
        return clazz.isInstance(value);
    }
}
