package selvolix.smartalytics.tool.models;

import g.a.e.z.c_2;

import java.util.List;

/**
 * Boxed fields are null when absent. refDate is primitive, defaults to 0 and has no getter.
 */
public class ServerConfig {

    @c_2("id")
    protected Integer configId;

    @c_2("description")
    protected String description;

    @c_2("configDetails")
    protected List<ParameterConfiguration> configDetails;

    @c_2("services")
    protected List<Feature> services;

    /**
     * Boxed, so it can be null. Unboxing a null value in a condition throws.
     */
    @c_2("licenceExp")
    protected Long licenceExp;

    @c_2("licenceExpired")
    protected Boolean licenceExpired;

    @c_2("mccWhitelist")
    protected List<String> mccWhitelist;

    @c_2("refdate")
    protected long refDate;

    public String getDescription() {
        return description;
    }

    public List<Feature> getServices() {
        return services;
    }

    /**
     * Returns configId.
     */
    public Integer getId() {
        return configId;
    }

    public Long getLicenceExp() {
        return licenceExp;
    }

    public Boolean getLicenceExpired() {
        return licenceExpired;
    }

    public List<String> getMccWhitelist() {
        return mccWhitelist;
    }

    public List<ParameterConfiguration> getConfigDetails() {
        return this.configDetails;
    }
}
