/*
 * Base of the style classes: it holds a text color, a background color and a string-keyed
 * attribute map that subclasses read in their apply overrides. applyAll walks its arguments,
 * flattening nested collections, and passes each element to apply, which does nothing here.
 */
package selvolix.smartalytics.theme3;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BaseStyle {

    public int textColor;
    public int backgroundColor;
    protected Map<String, Object> attributes;

    public BaseStyle(int textColor, int backgroundColor) {
        this(textColor, backgroundColor, null);
    }

    /**
     * Collections are expanded recursively, so a list of lists reaches apply one element at a
     * time; null elements still reach apply, where the subclasses' instanceof checks skip them.
     */
    public void applyAll(Object... values) {
        if (values == null)
            return;

        for (Object value : values) {
            if (value instanceof Collection) {
                Logger2.logObjects("@#$ theme applied to collection: ", value);
                applyAll(((Collection) value).toArray());
            } else {
                apply(value);
            }
        }
    }

    public void apply(Object value) {
        // nothing
    }

    /**
     * Unchecked cast: the stored value's real type must match what the caller assigns it to, or a
     * ClassCastException appears at the caller.
     */
    @Nullable
    public <T extends Object> T getAttribute(String key) {
        return (T) attributes.get(key);
    }

    @Nullable
    public Integer getIntAttribute(String key) {
        return (Integer) attributes.get(key);
    }

    /**
     * Returns this, typed as the caller's chosen subclass, so setters can be chained.
     */
    public <S extends BaseStyle> S setAttribute(String key, Object value) {
        attributes.put(key, value);
        return (S) this;
    }

    public BaseStyle(int textColor, int backgroundColor, @Nullable Map<String, Object> attributes) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        // The field is always null at this point because no initializer has run, so each instance
        // gets its own map and the caller's entries are copied in; later setAttribute calls leave
        // the caller's map untouched.
        if (this.attributes == null)
            this.attributes = new HashMap<>();

        if (attributes != null)
            this.attributes.putAll(attributes);
    }
}
