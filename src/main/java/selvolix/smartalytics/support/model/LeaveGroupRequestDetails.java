package selvolix.smartalytics.support.model;

/**
 * This type does not extend SupportRequestDetails, so it carries no app id, subscription id or
 * token.
 */
public class LeaveGroupRequestDetails {

    String groupUuid;

    int groupVersion;

    String userUuid;

    public LeaveGroupRequestDetails(String groupUuid, int groupVersion, String userUuid) {
        this.groupUuid = groupUuid;
        this.userUuid = userUuid;
        this.groupVersion = groupVersion;

    }

    public String getGroupUuid() {
        return groupUuid;
    }

    public int getGroupVersion() {
        return groupVersion;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
