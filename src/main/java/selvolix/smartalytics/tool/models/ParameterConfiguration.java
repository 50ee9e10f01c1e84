package selvolix.smartalytics.tool.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Each *Fields map may be null or lack an "id" entry. The id getters turn both cases into null
 * instead of failing.
 */
public class ParameterConfiguration {

    public static final String PARAM_ID_NAME = "id";

    /**
     * Boxed, so isEnabled returns null when no value was set.
     */
    @SerializedName("enabled")
    protected Boolean enabled;

    @SerializedName("mode")
    protected Map<String, Object> modeFields;

    @SerializedName("parameter")
    protected Map<String, Object> paramFields;

    @SerializedName("priority")
    protected Map<String, Object> priorityFields;

    /**
     * Held as any Number, so callers choose the integer or decimal view.
     */
    @SerializedName("frequency")
    protected Number period;

    public Map<String, Object> getModeFields() {
        return modeFields;
    }

    /**
     * Returns null when modeFields is null (the thrown exception is caught and printed), when "id"
     * is missing, or when "id" is not a Number.
     */
    @Nullable
    public Integer getModeId() {
        Integer id = null;
        try {
            id = objectToInt(this.modeFields, PARAM_ID_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public Map<String, Object> getParamFields() {
        return paramFields;
    }

    @Nullable
    public Integer getParamId() {
        Integer id = null;
        try {
            id = objectToInt(this.paramFields, PARAM_ID_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public Number getPeriod() {
        return period;
    }

    public Map<String, Object> getPriorityFields() {
        return priorityFields;
    }

    public Integer getPriorityId() {
        Integer id = null;
        try {
            id = objectToInt(this.priorityFields, PARAM_ID_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * A null valuesMap throws here, and the id getters rely on catching that. intValue truncates,
     * so 3.9 gives 3.
     */
    public Integer objectToInt(Map<String, Object> valuesMap, String key) {
        Object val = valuesMap.get(key);
        return val != null && (val instanceof Number) ? ((Number) val).intValue() : null;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setModeFields(Map<String, Object> modeFields) {
        this.modeFields = modeFields;
    }

    public void setParamFields(Map<String, Object> paramFields) {
        this.paramFields = paramFields;
    }

    public void setPeriod(Number period) {
        this.period = period;
    }

    public void setPriorityFields(Map<String, Object> priorityFields) {
        this.priorityFields = priorityFields;
    }
}
