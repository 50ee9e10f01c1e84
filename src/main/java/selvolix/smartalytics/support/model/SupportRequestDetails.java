package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

/**
 * Shared base for the group requests. Fields are protected so subclasses can read another
 * instance's fields directly.
 */
public class SupportRequestDetails {

    /**
     * The Java names differ from the tags: androidAppId is tagged "packageName", and likewise
     * below.
     */
    @SerializedName("packageName")
    protected String androidAppId;

    @SerializedName("subscriptionId")
    protected String gooSubscriptionId;

    @SerializedName("token")
    protected String gooToken;


    public SupportRequestDetails(String androidAppId, String gooSubscriptionId, String gooToken) {
        this.androidAppId = androidAppId;
        this.gooSubscriptionId = gooSubscriptionId;
        this.gooToken = gooToken;
    }

    public String getAndroidAppId() {
        return androidAppId;
    }

    public String getGooSubscriptionId() {
        return gooSubscriptionId;
    }

    public String getGooToken() {
        return gooToken;
    }

    public void setAndroidAppId(String androidAppId) {
        this.androidAppId = androidAppId;
    }

    public void setGooSubscriptionId(String gooSubscriptionId) {
        this.gooSubscriptionId = gooSubscriptionId;
    }

    public void setGooToken(String gooToken) {
        this.gooToken = gooToken;
    }
}
