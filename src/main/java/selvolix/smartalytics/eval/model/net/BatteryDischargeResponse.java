package selvolix.smartalytics.eval.model.net;

import g.a.e.z.c_2;

/**
 * Has only the implicit no-argument constructor. Fields stay 0 until they are set.
 */
public class BatteryDischargeResponse {
    @c_2("consumptionPerModel")
    protected float consumptionPerModel;

    @c_2("percent")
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
