/*
 * Models one adjustable device setting of type D. It holds a current value, lower and upper
 * bounds, and two functions that map D to a Float position on a 0 to 1 scale and back. Subclasses
 * install those functions; normalize and quantify call them and wrap any failure with the property
 * id. Adapters stored per purpose string convert to or from D, and format and convertFor look them
 * up at call time.
 */
package selvolix.smartalytics.market.model.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.convert.Function;

import java.util.HashMap;
import java.util.Map;

public abstract class DeviceProperty<D> {
  protected String id;
  @StringRes protected int displayName;
  protected String displayUnit;
  protected D value;
  protected D lowerBound, upperBound;
  protected boolean reversed;
  protected Function<D, Float> normalizer;
  protected Function<Float, D> quantifier;
  protected Map<String, Function<?, D>> valueInputAdaptersByPurpose;
  protected Map<String, Function<D, ?>> valueOutputAdaptersByPurpose;

  /**
   * The unit resource is resolved once, here. The name resource is kept as an id and resolved on
   * each name() call.
   */
  public DeviceProperty(String id, @StringRes int displayName, @StringRes int displayUnitId) {
    this.id = id;
    this.displayName = displayName;
    this.displayUnit = UiUtils.getString2(displayUnitId);
    this.valueInputAdaptersByPurpose = new HashMap<>();
    this.valueOutputAdaptersByPurpose = new HashMap<>();
  }

  public DeviceProperty(String id, @StringRes int displayName, String displayUnit) {
    this.id = id;
    this.displayName = displayName;
    this.displayUnit = displayUnit;
    this.valueInputAdaptersByPurpose = new HashMap<>();
    this.valueOutputAdaptersByPurpose = new HashMap<>();
  }

  /**
   * A purpose with no adapter makes the lookup return null. That exception, like any thrown by the
   * adapter, is swallowed and defaultValue is returned. The cast to O is unchecked, so a result of
   * the wrong type fails at the caller, not here.
   */
  @Nullable public <O> O convertFor(@Nullable D value, String purpose, @Nullable O defaultValue) {
    try {
      return (O) getValueOutputAdapter(purpose).apply(value);
    } catch (Throwable ignore) {}
    return defaultValue;
  }

  @Nullable
  public String format(@Nullable D value) {
    try {
      return this.<String>getValueOutputAdapter("display").apply(value);
    } catch (Throwable t) {
      // This fallback runs when there is no "display" adapter or it throws. It joins value and
      // unit with a space and uses "-" for a null value, so 21 with unit "%" gives "21 %".
      return String.format("%s %s", value == null ? "-" : value.toString(), unit());
    }
  }

  public String getId() {
    return id;
  }

  @Nullable public D getLowerBound() {
    return lowerBound;
  }

  @Nullable public D getUpperBound() {
    return upperBound;
  }

  @Nullable public D getValue() {
    return value;
  }

  public <T> Function<T, D> getValueInputAdapter(String purpose) {
    return (Function<T, D>) valueInputAdaptersByPurpose.get(purpose);
  }

  public <T> Function<D, T> getValueOutputAdapter(String purpose) {
    return (Function<D, T>) valueOutputAdaptersByPurpose.get(purpose);
  }

  public boolean isReversed() {
    return reversed;
  }

  public String name() {
    return UiUtils.getString2(displayName);
  }

  /**
   * A normalizer that was never set also ends up here, as the wrapped exception.
   */
  public Float normalize(D value) {
    try {
      return normalizer.apply(value);
    } catch (Throwable t) {
      throw new RuntimeException(id+" normalization failed for "+value, t);
    }
  }

  public D quantify(Float normalized) {
    try {
      return quantifier.apply(normalized);
    } catch (Throwable t) {
      throw new RuntimeException(id+" quantification failed for "+normalized, t);
    }
  }

  public void setNormalizer(Function<D, Float> normalizer) {
    this.normalizer = normalizer;
  }

  public void setQuantifier(Function<Float, D> quantifier) {
    this.quantifier = quantifier;
  }

  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  public void setValue(D value) {
    this.value = value;
  }

  public <T> void setValueInputAdapter(String purpose, Function<T, D> adapter) {
    valueInputAdaptersByPurpose.put(purpose, adapter);
  }

  /**
   * Returns the adapter previously stored under this purpose, or null if there was none.
   */
  public <T> Function<D, T> setValueOutputAdapter(String purpose, Function<D, T> outputAdapter) {
    return (Function<D, T>) valueOutputAdaptersByPurpose.put(purpose, outputAdapter);
  }

  public void setup(D value, D lowerBound, D upperBound) {
    this.value = value;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  @Override
  @NonNull public String toString() {
    // A displayName of 0 falls back to the id, giving for example "volume == 5".
    return (displayName != 0 ? UiUtils.getString2(displayName) : id) + " == "+value;
  }

  public String unit() {
    return displayUnit;
  }
}
