package selvolix.smartalytics.tool.models;

import g.a.e.z.c_2;

/**
 * Primitive fields default to 0 or false when not set. enabled and status are kept separately and
 * each has its own getter.
 */
public class Feature {

    @c_2("idServices")
    protected long serviceId;

    @c_2("serviceName")
    protected String serviceName;

    @c_2("refdate")
    protected long refDate;

    @c_2("value")
    protected String value;

    @c_2("description")
    protected String description;

    @c_2("enabled")
    protected boolean enabled;

    @c_2("status")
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
