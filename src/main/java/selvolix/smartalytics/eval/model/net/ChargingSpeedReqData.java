package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public class ChargingSpeedReqData extends BaseBatteryReqData {

    @SerializedName("chargingSpeed")
    protected float speed;

    public ChargingSpeedReqData(int init, int fin, long start, long end) {
        super(init, fin, start, end);
        // Gain in level, e.g. 20 to 50 gives 30. Elapsed time is not factored in.
        speed = finalLevel - initialLevel;
    }
}
