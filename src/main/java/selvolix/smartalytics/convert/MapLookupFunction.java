/*
 * Maps each input by a lookup in the given map, run through ObjectUtils.callOrDefaultLogged with
 * defaultValue passed as its fallback; the map may be null.
 */
package selvolix.smartalytics.convert;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;

import java.util.Map;

public class MapLookupFunction<I,O> implements Function<I,O> {

    protected Map<I,O> map;
    protected O defaultValue;

    public MapLookupFunction(@Nullable Map<I,O> map,O defaultValue) {
        this.map = map;
        this.defaultValue = defaultValue;
    }

    @Override
    public O apply(I key) {
        return ObjectUtils.callOrDefaultLogged(() -> map.get(key),defaultValue);
    }
}
