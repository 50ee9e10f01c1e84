package selvolix.smartalytics.common.convert.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * Brand and model of a phone, as the statistics requests name it.
 */
public class DeviceModel {

    @SerializedName("brand")
    protected String brand;

    @SerializedName("model")
    protected String model;

    public DeviceModel(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }

    /**
     * This phone.
     */
    public static DeviceModel current() {
        return new DeviceModel(Build.MANUFACTURER, Build.MODEL);
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }
}
