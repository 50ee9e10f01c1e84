package selvolix.smartalytics.tool.models.data;

import selvolix.smartalytics.tool.models.Feature;

import io.objectbox.annotation.Entity;

/**
 * A feature of the server configuration, stored as it came: id, name, flags, value and its date.
 */
@Entity
public class FeatureDescriptorRecord {

    long id;

    long featureId;
    String name;

    boolean enabled;
    boolean status;

    String value;
    long timestamp;

    public FeatureDescriptorRecord() {
    }

    public FeatureDescriptorRecord(Feature feature) {
        this.featureId = feature.getServiceId();
        this.name = feature.getServiceName();
        this.enabled = feature.isEnabled();
        this.status = feature.isStatus();
        this.value = feature.getValue();
        this.timestamp = feature.getRefDate();
    }

    public long getFeatureId() {
        return featureId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getValue() {
        return value;
    }
}
