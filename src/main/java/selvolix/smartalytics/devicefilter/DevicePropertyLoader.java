/*
 * Adds device properties to a filter panel one at a time, at 200 ms steps. After each one it
 * scrolls to the new row and requests an updated filter count, and once the queue is empty it
 * applies the filters. bindPanel and addNextProperty share the static panel, activity, queue and
 * recommended values, so start must set activity first.
 */
package selvolix.smartalytics.devicefilter;

import selvolix.smartalytics.devicebrowser.PropertyFilterPanel;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.market.activity.DeviceSelectActivity;
import selvolix.smartalytics.market.model.device.DeviceProperty;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DevicePropertyLoader {


    /**
     * Set by start and read through isInitialized.
     */
    public static boolean initialized = false;

    public static PropertyFilterPanel panel;
    /**
     * Captured once in bindPanel and used for every property added afterwards.
     */
    static Map<String, ?> recommendedValues;
    public static DeviceSelectActivity activity;
    /**
     * A copy, so removing entries does not touch DeviceProperties' list.
     */
    static List<DeviceProperty<?>> pendingProperties;

    public static void start(DeviceSelectActivity activity_) {
        setInitialized();
        activity = activity_;
        activity.showFilters();
        bindPanel(activity.filterPanel);
    }

    public static void setInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }


    public static void bindPanel(final PropertyFilterPanel panel_) {
        panel = panel_;
        // Clears rows left from an earlier binding before the new queue starts.
        panel_.clearProperties();
        List<DeviceProperty<?>> properties_ = DeviceProperties.getPropertyList();
        pendingProperties = new Vector<DeviceProperty<?>>(properties_);
        recommendedValues = panel_.getRecommendedValues();
        ThreadHelper.postDelayed(() -> addNextProperty(), 200);
    }

    /**
     * Adds one pending property per call and reschedules itself until none are left,
     * then applies the filters.
     */
    static void addNextProperty() {
        try {
            {
                // When the queue is empty, the filters are applied and the chain stops
                // rescheduling itself.
                if (pendingProperties.isEmpty()) {
                    activity.applyFilters(null);
                } else {
                    DeviceProperty<?> item_ = pendingProperties.remove(0);
                    panel.addProperty((DeviceProperty) item_, DeviceSelector.convertProperty(recommendedValues, item_));
                    int scrollerViewHeight = panel.scrollView.getHeight();
                    int filterWrapHeight = panel.propertiesGroup.getHeight();
                    Logger2.logObjects(">autodevch scroll ", scrollerViewHeight, " / ", filterWrapHeight);

                    // Scrolls to the bottom only when the rows are taller than the visible area.
                    if (filterWrapHeight > scrollerViewHeight) {
                        panel.scrollView.smoothScrollTo(0, filterWrapHeight);
                    }
                    DeviceSelector.requestFilterCount(panel.collectFilters());
                    ThreadHelper.postDelayed(() -> addNextProperty(), 200);
                }
            }
        } catch (Throwable ex) {
            // An exception ends the chain, because no next step is posted.
            Logger2.logObjects(">autodevch failed gradually adding property ", ex);
        }
    }
}
