/*
 * Flattens a ParameterConfiguration into nullable number fields that the store can save. The
 * record is keyed by a separate configId besides the store's own id. Each field stays null until
 * set, and getPeriodInMillis converts the stored period to milliseconds, treating it as minutes.
 */
package selvolix.smartalytics.tool.models.data;

import selvolix.smartalytics.tool.models.ParameterConfiguration;

import io.objectbox.annotation.Entity;

/**
 * Data object for loading and saving a ParameterConfiguration through ObjectBox.
 */
@Entity
public class ConfigurationRecord {

    /**
     * The configuration must not be null, since its getters are called directly. configId is
     * copied as given, null included.
     */
    public ConfigurationRecord(Long pConfigurationId, ParameterConfiguration pParameterConfiguration) {
        this.configId = pConfigurationId;

        // The period arrives as a Number and is cut to its int part, so 2.9 becomes 2. A null
        // period leaves the field null rather than 0.
        final Number period = pParameterConfiguration.getPeriod();

        if (period != null)
            this.period = period.intValue();

        this.paramId = pParameterConfiguration.getParamId();
        this.modeId = pParameterConfiguration.getModeId();
        this.priorityId = pParameterConfiguration.getPriorityId();
    }

    /**
     * Leaves every field null and id 0, for objects filled in through the setters or by the store.
     */
    public ConfigurationRecord() {
    }

    protected long id;

    protected Long configId;

    protected Integer period;

    protected Integer paramId;

    protected Integer modeId;

    protected Integer priorityId;

    public Long getConfigId() {
        return configId;
    }

    public Integer getModeId() {
        return modeId;
    }

    public Integer getParamId() {
        return paramId;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getPeriodInMillis() {
        // Treats period as minutes, so 5 gives 5 × 60 × 1000 = 300000. The period must be set,
        // because unboxing null throws. The int result stays in range only up to 35791 minutes.
        return period * 60 * 1000;
    }

    public Integer getPriorityId() {
        return priorityId;
    }

    public void setModeId(Integer modeId) {
        this.modeId = modeId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setPriorityId(Integer priorityId) {
        this.priorityId = priorityId;
    }

    @Override
    public String toString() {
        // Renders, for example, "[7] :1 #12 @5 | 2"; null fields print as "null".
        return new StringBuilder(256)
                .append("[").append(configId).append("]")
                .append(" :").append(modeId)
                .append(" #").append(paramId)
                .append(" @").append(period)
                .append(" | ").append(priorityId).toString();
    }
}
