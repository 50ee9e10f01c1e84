package selvolix.smartalytics.support.model;

/**
 * Unlike the other request types here, these two fields carry no SerializedName tag.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DeleteGroupRequestDetails extends SupportRequestDetails {

    String groupUuid;

    int groupVersion;

    public DeleteGroupRequestDetails(String groupUuid, int groupVersion, String androidAppId, String gooSubscriptionId, String gooToken) {
        super(androidAppId, gooSubscriptionId, gooToken);
        this.groupUuid = groupUuid;
        this.groupVersion = groupVersion;
    }

    // Copies the app id, subscription id and token from sup through its getters; later changes to
    // sup do not reach this object.
    public DeleteGroupRequestDetails(String groupUuid, int groupVersion, SupportRequestDetails sup) {
        super(sup.getAndroidAppId(), sup.getGooSubscriptionId(), sup.getGooToken());
        this.groupUuid = groupUuid;
        this.groupVersion = groupVersion;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public int getGroupVersion() {
        return groupVersion;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }
}
