package selvolix.smartalytics.convert;

import androidx.annotation.Nullable;

/**
 * Convert a double, optionally passed through an inner function first, to a long
 */
public class DoubleToLongConverter implements Function<Double,Long> {
    protected Function<Double,Double> inner;

    public DoubleToLongConverter(@Nullable Function<Double,Double> inner) {
        this.inner = inner;
    }

    @Nullable @Override
    public Long apply(@Nullable Double value) {
        Double dbl =  value != null ? (inner != null ? inner.apply(value) : value) : null;
        return dbl != null ? dbl.longValue() : null;
    }
}
