package selvolix.smartalytics.tool.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Boxed fields are null when absent. refDate is primitive, defaults to 0 and has no getter.
 */
public class ServerConfig {

    @SerializedName("id")
    protected Integer configId;

    @SerializedName("description")
    protected String description;

    @SerializedName("configDetails")
    protected List<ParameterConfiguration> configDetails;

    @SerializedName("services")
    protected List<Feature> services;

    /**
     * Boxed, so it can be null. Unboxing a null value in a condition throws.
     */
    @SerializedName("licenceExp")
    protected Long licenceExp;

    @SerializedName("licenceExpired")
    protected Boolean licenceExpired;

    @SerializedName("mccWhitelist")
    protected List<String> mccWhitelist;

    @SerializedName("refdate")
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
