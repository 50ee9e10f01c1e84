package selvolix.smartalytics.market.model.device;

import androidx.annotation.Nullable;

/**
 * Default linear mapping between the property's bounds and 0..1, mirrored when the property is
 * reversed.
 */
public class IntegerPropertyTranslator {
  protected IntegerDeviceProperty property;

  public IntegerPropertyTranslator(IntegerDeviceProperty property) {
    this.property = property;
  }

  long amplitude() {
    return property.getUpperBound() - property.getLowerBound();
  }

  /**
   * A null pos gives null. Otherwise the result is clamped to [pMin, pMax], then snapped down to a
   * multiple of step, which must be non-null and non-zero. For example, 0.37 over 0..1000 with
   * step 50 gives 370, then 350.
   */
  @Nullable public Long interpolateNormalized(@Nullable Float pos, Long pMin, Long pMax, Long step) {
    Long output;
    if (pos != null) {
      float pRange = pMax - pMin;
      float pWithinRange = pRange * pos;
      long p = (long) Math.round(pMin + pWithinRange);
      output =
          p > pMax ? pMax :
              p < pMin ? pMin
                  : p - (p % step);
    } else {
      output = null;
    }
    return output;
  }

  /**
   * Interpolates the given value relative to the given minimum and range.
   * @return A Float between 0 and 1 representing the value relative to the given bounds.
   */
  public Float interpolateValue(Long value, Long min, Long range) {
    // Any exception, such as a null argument, leaves the result at 0. A zero range does not throw:
    // float division gives an infinity, clamped to 0 or 1, or NaN when value equals min.
    float relative = 0f;
    try {
      float factor = (1f * value - min) / range;
      relative = factor < 0f ? 0f : factor > 1f ? 1f : factor;
    } catch (Throwable ignore) {}
    return relative;
  }

  /**
   * Maps a concrete value of this property to a percentage.
   * @return A Float between 0 and 1.
   */
  public Float normalize(Long value) {
    Float interpolated = interpolateValue(value, property.getLowerBound(), amplitude());
    return property.isReversed() ? 1f - interpolated : interpolated;
  }

  /**
   * Maps a percentage to a concrete value of this property.
   * @param percent A Float between 0 and 1 representing the value within the bounds.
   * @return The property value.
   */
  @Nullable public Long quantify(Float percent) {
    // A null percent gives null only when not reversed. When reversed, the mirroring throws on
    // unboxing.
    return interpolateNormalized(property.isReversed() ? Float.valueOf(1f - percent) : percent,
        property.getLowerBound(), property.getUpperBound(), property.stepValue);
  }
}
