package selvolix.smartalytics.support.model;

import g.a.e.z.c_2;

/**
 * Shared base for the group requests. Fields are protected so subclasses can read another
 * instance's fields directly.
 */
public class SupportRequestDetails {

    /**
     * The Java names differ from the tags: androidAppId is tagged "packageName", and likewise
     * below.
     */
    @c_2("packageName")
    protected String androidAppId;

    @c_2("subscriptionId")
    protected String gooSubscriptionId;

    @c_2("token")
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
