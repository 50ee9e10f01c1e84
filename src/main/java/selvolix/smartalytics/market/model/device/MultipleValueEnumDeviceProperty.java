/*
 * An enum property that also keeps the full set of choices. The selected subset is the list the
 * inherited slot mapping works over.
 */
package selvolix.smartalytics.market.model.device;

import java.util.List;

public class MultipleValueEnumDeviceProperty<D> extends EnumDeviceProperty<D> {
  protected List<D> availableValues;

  public MultipleValueEnumDeviceProperty(String id, int displayName, int displayUnitId) {
    super(id, displayName, displayUnitId);
  }

  public List<D> getAvailableValues() {
    return availableValues;
  }

  public MultipleValueEnumDeviceProperty setup(List<D> availableValues, List<D> selectedValues) {
    // Unlike the parent setup, this leaves value and bounds unchanged.
    this.valueList = selectedValues;
    this.availableValues = availableValues;
    return this;
  }
}
