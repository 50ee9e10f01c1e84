/*
 * Maps an ordered list of discrete values onto the 0 to 1 scale by giving each entry an equal
 * slot. Those mappings are wired in as the normalizer and quantifier, and they read valueList at
 * call time.
 */
package selvolix.smartalytics.market.model.device;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

public class EnumDeviceProperty<D> extends DeviceProperty<D> {
  protected List<D> valueList;

  public EnumDeviceProperty(String id, @StringRes int displayName, @StringRes int displayUnitId) {
    super(id, displayName, displayUnitId);
    // Setup normalizer and quantifier.
    setNormalizer(this::valueToPercent);
    setQuantifier(this::percentToValue);
  }

  public List<D> getValueList() {
    return valueList;
  }

  @Nullable public D percentToValue(float rawInput) {
    if (valueList != null && !valueList.isEmpty()) {
      int size = valueList.size();
      // Picks the slot that contains the position. With 4 entries, 0.6 gives floor(2.4) = 2, or 1
      // when reversed. An input of 1.0 gives index 4, which is out of range, so the result is
      // null.
      int idx = (int) Math.floor(rawInput * size);
      if (reversed) {
        idx = size -1 - idx;
      }
      return idx >= 0 && idx < size ? valueList.get(idx) : null;
    }
    return null;
  }

  public EnumDeviceProperty setup(D value, List<D> valueList) {
    this.value = value;
    this.valueList = valueList;
    // A null or empty list leaves the previous bounds untouched. Otherwise the bounds become the
    // first and last entries.
    if (valueList == null || valueList.isEmpty()) {
      return this;
    }
    this.lowerBound = this.valueList.get(0);
    this.upperBound = this.valueList.get(this.valueList.size() - 1);
    return this;
  }

  /**
   * Returns the slot start, idx/size. With 4 entries, index 3 gives 0.75, or 0 when reversed. A
   * value not in the list gives null.
   */
  @Nullable public Float valueToPercent(D value) {
    if (valueList == null || valueList.isEmpty() || value == null) {
      return null;
    }
    int idx = valueList.indexOf(value);
    if (idx >= 0) {
      Float p = idx * 1f / valueList.size();
      return reversed ? (valueList.size() - 1 - idx) * 1f / valueList.size() : p;
    }
    return null;
  }
}
