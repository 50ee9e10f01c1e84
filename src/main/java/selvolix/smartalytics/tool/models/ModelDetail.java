package selvolix.smartalytics.tool.models;

import com.google.gson.annotations.SerializedName;

/**
 * Hardware details of a device model.
 */
public class ModelDetail {

    /**
     * There are no getters. Values are written by the setters and read back only through toString.
     */
    @SerializedName("batteryCapacity")
    protected int    batteryCapacity;
    @SerializedName("storage")
    protected int    internalStorage;
    @SerializedName("screenSize")
    protected double screenSize;
    @SerializedName("memory")
    protected double ram;
    @SerializedName("screenResolution")
    protected String screenResolution;
    @SerializedName("cameraResolution")
    protected int    cameraResolution;

    /**
     * Setters store values as given with no range check. Unset numbers stay 0 and screenResolution
     * stays null.
     */
    public void setBatteryCapacity(final int value) {
        this.batteryCapacity = value;
    }

    public void setScreenSize(final double value) {
        this.screenSize = value;
    }

    public void setInternalStorage(final int value) {
        this.internalStorage = value;
    }

    public void setRam(final double value) {
        this.ram = value;
    }

    public void setCameraResolution(final int value) {
        this.cameraResolution = value;
    }

    public void setScreenResolution(final String value) {
        this.screenResolution = value;
    }

    @Override
    public String toString() {
        // Lists cameraResolution before ram and ends with screenResolution, in quotes.
        return new StringBuilder("ModelDetail{")
                   .append("batteryCapacity=")
                   .append(batteryCapacity)
                   .append(", internalStorage=")
                   .append(internalStorage)
                   .append(", screenSize=")
                   .append(screenSize)
                   .append(", cameraResolution=")
                   .append(cameraResolution)
                   .append(", ram=")
                   .append(ram)
                   .append(", screenResolution='")
                   .append(screenResolution)
                   .append('\'')
                   .append('}')
                   .toString();
    }
}
