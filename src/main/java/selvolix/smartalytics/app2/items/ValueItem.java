/*
 * Wraps a typed value with an icon so it can be shown as text and icon. The text is the value's
 * toString, computed on each call.
 */
package selvolix.smartalytics.app2.items;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ValueItem<T> implements  HasText, HasIcon  {

    protected T value;

    protected Drawable icon;

    public ValueItem(@NonNull T value, Drawable icon) {
        this.value = value;
        this.icon = icon;
    }

    @Nullable
    @Override
    public String getText() {
        // The value must be non-null, as the constructor requires; a null value would throw here.
        return this.value.toString();
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return this.icon;
    }

    public T getValue() {
        return this.value;
    }
}
