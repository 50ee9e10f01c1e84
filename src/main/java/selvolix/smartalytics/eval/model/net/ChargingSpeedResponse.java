/*
 * Response body for charging speed, holding the measured percent and a per-model comparison value.
 */
package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public class ChargingSpeedResponse {
    @SerializedName("percent")
    protected float percent;

    @SerializedName("chargingSpeedPerModel")
    protected float chargingSpeedPerModel;

    /**
     * The first argument is stored as percent, not as a separate speed field.
     */
    public ChargingSpeedResponse(float speed, float speedPerModel) {
        percent = speed;
        chargingSpeedPerModel = speedPerModel;
    }

    public float getChargingSpeedPerModel() {
        return chargingSpeedPerModel;
    }

    public float getPercent() {
        return percent;
    }

    public void setChargingSpeedPerModel(float chargingSpeedPerModel) {
        this.chargingSpeedPerModel = chargingSpeedPerModel;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
