/*
 * Registry mapping numeric feature IDs to handlers that apply or undo a stored feature descriptor.
 * ConfigManager.loadFromDatabase disables every handler returned by all, then looks up each
 * enabled descriptor with find and applies it.
 */
package selvolix.smartalytics.tool.core.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.tool.models.data.FeatureDescriptorRecord;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the adjustment of features after a configuration update.
 */
public abstract class FeatureHandler {
    /**
     * Filled once in the static block; find returns null for any ID not put here.
     */
    private static Map<Long, FeatureHandler> featureRegistry = new HashMap<>();

    protected long featureId;

    static {
        // Key 11 matches the ID ReportPeriodFeature passes to its constructor.
        featureRegistry.put(11L, new ReportPeriodFeature());
        // add all supported features to this map
    }

    public FeatureHandler(long featureId) {
        this.featureId = featureId;
    }

    @Nullable
    public static FeatureHandler find(@NonNull Long featureId) {
        return featureRegistry.get(featureId);
    }

    public static Collection<FeatureHandler> all() {
        return featureRegistry.values();
    }

    public abstract void apply(FeatureDescriptorRecord serviceRecord);

    public abstract void disable();

    public long getId() {
        return featureId;
    }
}
