/*
 * Turns a device property and its currently held value into a PropertyFilter and appends it to a
 * criteria list.
 */
package selvolix.smartalytics.devicebrowser;

import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;

import java.util.List;

public class DevicePropertyFilter<P, V extends View> extends ViewWrapper<V> {
    /**
     * Volatile so that addFilterTo sees the latest value written from another thread.
     */
    protected volatile P value;
    protected DeviceProperty<P> property;

    public DevicePropertyFilter withProperty(final DeviceProperty<P> someProperty, final P... values) {
        return this;
    }

    @Nullable
    public void addFilterTo(List<PropertyFilter> criteria) {
        try {
            String convertedValue =
                property.convertFor(value, "backendTransf", value.toString());

            // The third argument is one more than the list size: 1 for an empty list, then 2, and
            // so on in insertion order.
            criteria.add(new PropertyFilter(property.getId(), convertedValue, criteria.size() + 1));
        } catch (Throwable t) {
            // the filter is skipped when its value can't be converted
        }
    }

    public void setCallback(final Runnable o) {

    }
}
