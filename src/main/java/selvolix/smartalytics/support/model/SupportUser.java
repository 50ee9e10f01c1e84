package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

/**
 * A support user: the phone's own account or a member of a group. The brand and model aliases
 * come from the server and are left out when the user is sent back.
 */
public class SupportUser {

    @SerializedName("uuid")
    String uuid;

    @SerializedName("username")
    String username;

    /**
     * This is a primitive, so it reads 0 until set.
     */
    @SerializedName("version")
    int version;

    @SerializedName("brandAlias")
    String brandAlias;

    @SerializedName("modelAlias")
    String modelAlias;

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVersion() {
        return version;
    }

    public String getDeviceBrand() {
        return brandAlias;
    }

    public String getDeviceModel() {
        return modelAlias;
    }
}
