/*
 * Response body for discharge, filled by Gson. Any key absent from the JSON leaves its field at 0.
 */
package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public class BatteryDischargeResponse {
    @SerializedName("consumptionPerModel")
    protected float consumptionPerModel;

    @SerializedName("percent")
    protected float percent;

    public float getConsumptionPerModel() {
        return consumptionPerModel;
    }

    public float getPercent() {
        return percent;
    }

    public void setConsumptionPerModel(float consumptionPerModel) {
        this.consumptionPerModel = consumptionPerModel;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
