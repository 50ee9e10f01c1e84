package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class InviteRequestDetails extends SupportRequestDetails {

    // Tagged "uuid" rather than with the Java field name.
    @SerializedName("uuid")
    protected String groupUuid;

    public InviteRequestDetails(String groupUuid, String androidAppId, String gooSubscriptionId, String gooToken) {
        super(androidAppId, gooSubscriptionId, gooToken);
        this.groupUuid = groupUuid;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    // Only the three base fields are read from sup; the group id comes from the argument.
    public InviteRequestDetails(String groupUuid, SupportRequestDetails sup) {
        super(sup.androidAppId, sup.gooSubscriptionId, sup.gooToken);
        this.groupUuid = groupUuid;
    }
}
