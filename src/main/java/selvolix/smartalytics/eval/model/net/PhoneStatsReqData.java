package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

import selvolix.smartalytics.common.convert.model.DeviceModel;

/**
 * Request for a KPI series of the phone-stats endpoint: either a time window of this device's
 * values, or the value for a phone model at a point in time.
 */
public class PhoneStatsReqData {

    @SerializedName("kpiName")
    protected String name;

    @SerializedName("from")
    protected Long from;

    @SerializedName("to")
    protected Long to;

    @SerializedName("deviceModel")
    protected DeviceModel model;

    @SerializedName("time")
    protected Long time;

    public PhoneStatsReqData(String kpiName, long from, long to) {
        this.name = kpiName;
        this.from = from;
        this.to = to;
    }

    public PhoneStatsReqData(String kpiName, DeviceModel model, long time) {
        this.name = kpiName;
        this.model = model;
        this.time = time;
    }

    public String getName() {
        return name;
    }
}
