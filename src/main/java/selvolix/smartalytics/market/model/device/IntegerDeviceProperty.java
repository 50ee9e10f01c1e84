/*
 * Specializes the property to Long values with a step size. Normalize and quantify are delegated
 * to an IntegerPropertyTranslator, which reads this property's bounds, step and reversed flag on
 * each call.
 */
package selvolix.smartalytics.market.model.device;

import androidx.annotation.StringRes;

import selvolix.smartalytics.convert.Function;

public class IntegerDeviceProperty extends DeviceProperty<Long> {
  protected Long stepValue;
  protected IntegerPropertyTranslator valueTranslator;

  public IntegerDeviceProperty(String id, @StringRes int displayName, @StringRes int displayUnitId) {
    super(id, displayName, displayUnitId);
    setupValueTranslator(new IntegerPropertyTranslator(this));
  }

  public IntegerDeviceProperty(String id, @StringRes int displayName, String displayUnit) {
    super(id, displayName, displayUnit);
    setupValueTranslator(new IntegerPropertyTranslator(this));
  }

  public Long getStepValue() {
    return stepValue;
  }

  public Long scaleWidth() {
    // Unboxes both bounds, so setup must run first. Bounds given from high to low make the width
    // negative.
    return upperBound - lowerBound;
  }

  public void setStepValue(Long stepValue) {
    this.stepValue = stepValue;
  }

  public IntegerDeviceProperty setup(Long initialValue, Long minOrPosAtZeroPercent,
                            Long maxOrPosAtHundredPercent, Long step) {
    super.setup(initialValue, minOrPosAtZeroPercent, maxOrPosAtHundredPercent);
    this.stepValue = step;

    // The result is not used.
    long stepRemainder = ((minOrPosAtZeroPercent > maxOrPosAtHundredPercent
        ? minOrPosAtZeroPercent : maxOrPosAtHundredPercent) - minOrPosAtZeroPercent) % step;
    return this;
  }

  public IntegerDeviceProperty setupValueTranslator(IntegerPropertyTranslator translator) {
    // Both functions are method references on the translator. Installing a different translator,
    // such as a split one, changes the mapping for all later calls.
    this.valueTranslator = translator;
    normalizer = (Function<Long, Float>) translator::normalize;
    quantifier = (Function<Float, Long>) translator::quantify;
    return this;
  }
}
