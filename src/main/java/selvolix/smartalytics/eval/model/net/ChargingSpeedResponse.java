package selvolix.smartalytics.eval.model.net;

import g.a.e.z.c_2;

/**
 * Declares only a two-argument constructor, so, unlike BatteryDischargeResponse, it has no
 * no-argument constructor.
 */
public class ChargingSpeedResponse {
    @c_2("percent")
    protected float percent;

    @c_2("chargingSpeedPerModel")
    protected float chargingSpeedPerModel;

    /**
     * The speed argument is stored in percent.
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
