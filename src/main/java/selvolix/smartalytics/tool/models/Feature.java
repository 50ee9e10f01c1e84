package selvolix.smartalytics.tool.models;

import com.google.gson.annotations.SerializedName;

/**
 * Primitive fields default to 0 or false when not set. enabled and status are kept separately and
 * each has its own getter.
 */
public class Feature {

    @SerializedName("idServices")
    protected long serviceId;

    @SerializedName("serviceName")
    protected String serviceName;

    @SerializedName("refdate")
    protected long refDate;

    @SerializedName("value")
    protected String value;

    @SerializedName("description")
    protected String description;

    @SerializedName("enabled")
    protected boolean enabled;

    @SerializedName("status")
    protected boolean status;

    public long getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public long getRefDate() {
        return refDate;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // serviceName, value and description print as null when unset.
        final StringBuilder sb = new StringBuilder("Feature ");
        sb.append(serviceName).append(" ( Id= ").append(serviceId).append(" )");
        sb.append(", enabled=").append(enabled);
        sb.append(", status=").append(status);
        sb.append(", value='").append(value).append('\'');
        sb.append(", description='").append(description).append('\'');
        return sb.toString();
    }
}
