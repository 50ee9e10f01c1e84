/*
 * Maps Long values to the 0 to 1 scale in two linear pieces that meet at splitValue, which sits at
 * normalizedSplitValue. Each piece has its own step, used when quantifying. Reversal mirrors a
 * position p as 1 - p.
 */
package selvolix.smartalytics.market.model.device;

import androidx.annotation.Nullable;

public class IntegerPropertySplitTranslator extends IntegerPropertyTranslator {
  protected Float normalizedSplitValue;
  protected Long splitValue;
  protected Long lowerStep;
  protected Long upperStep;

  public IntegerPropertySplitTranslator(IntegerDeviceProperty property,
                                        Float normalizedSplitValue, Long splitValue, Long lowerStep, Long upperStep) {
    super(property);
    this.normalizedSplitValue = normalizedSplitValue;
    this.splitValue = splitValue;
    this.lowerStep = lowerStep;
    this.upperStep = upperStep;
  }

  @Override
  public Float normalize(Long value) {
    if (splitValue.equals(value)) {
      return property.isReversed() ? 1f - normalizedSplitValue : normalizedSplitValue;
    } else if (value < splitValue) {
      Float factor =
          interpolateValue(value, property.getLowerBound(), splitValue - property.getLowerBound());
      Float scaled = normalizedSplitValue * factor;
      return property.isReversed() ? 1f - scaled : scaled;
    } else {
      // In the upper piece, take bounds 0 and 1000 with split 100 at 0.5. A value of 550 gives
      // factor 450/900 = 0.5 and position 0.5 + 0.5 * 0.5 = 0.75.
      Float factor =
          interpolateValue(value, splitValue, property.getUpperBound() - splitValue);
      Float scaledInUpperRange = factor * (1f - (normalizedSplitValue));
      Float scaled = normalizedSplitValue + scaledInUpperRange;
      return property.isReversed() ? 1f - scaled : scaled;
    }
  }

  @Override
  @Nullable public Long quantify(Float sliderPercent) {
    // Undoes the mirroring first, so the split comparison works on the unreversed position.
    if (property.isReversed()) {
      sliderPercent = 1f - sliderPercent;
    }
    if (normalizedSplitValue.equals(sliderPercent)) {
      return splitValue;
    } else {
      if (sliderPercent < normalizedSplitValue) {
        return interpolateNormalized(sliderPercent / normalizedSplitValue,
            property.getLowerBound(), splitValue, lowerStep);
      }
      float overflow = sliderPercent - normalizedSplitValue;
      // Rescales the position to 0 to 1 within the upper piece, so 0.75 becomes 0.5. That
      // interpolates to 550, and an upper step of 100 cuts it to 500.
      float sliderPercentRescaled = overflow / (1f - normalizedSplitValue);
      return interpolateNormalized(sliderPercentRescaled, splitValue, property.getUpperBound(),
          upperStep);
    }
  }
}
