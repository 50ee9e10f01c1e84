package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

/**
 * update group specific
 */
public class UpdateGroupRequestDetails extends SupportRequestDetails {

    @SerializedName("groupName")
    String groupName;

    @SerializedName("uuid")
    String groupUuid;

    @SerializedName("version")
    int version;

    /**
     * Snapshots the group's name, uuid and version at construction. Later edits to group are not
     * seen, and its users are not carried over.
     */
    public UpdateGroupRequestDetails(SupportGroup group, SupportRequestDetails sup) {
        super(sup.androidAppId, sup.gooSubscriptionId, sup.gooToken);
        this.groupName = group.getName();
        this.groupUuid = group.getUuid();
        this.version = group.getVersion();
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public int getVersion() {
        return version;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
