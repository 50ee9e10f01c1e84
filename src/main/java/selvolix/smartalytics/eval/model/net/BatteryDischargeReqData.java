/*
 * Request body that adds the level drop across the measured span.
 */
package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public class BatteryDischargeReqData extends BaseBatteryReqData {

    @SerializedName("consumption")
    protected float consumption;

    public BatteryDischargeReqData(int init, int fin, long start, long end) {
        super(init, fin, start, end);
        // Positive when the level falls, for example 80 to 65 gives 15. A rising level gives a
        // negative value.
        consumption = initialLevel - finalLevel;
    }

    public float getConsumption() {
        return consumption;
    }

    public void setConsumption(float consumption) {
        this.consumption = consumption;
    }
}
