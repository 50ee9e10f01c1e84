package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the group creation request, tagged like the other group requests.
 */
public class GroupCreationDetails {

    @SerializedName("groupName")
    String groupName;

    @SerializedName("packageName")
    String packageName;

    @SerializedName("uuid")
    String groupUuid;

    @SerializedName("username")
    String userName;

    public GroupCreationDetails(String groupName, String packageName, String groupUuid, String userName) {
        this.groupName = groupName;
        this.packageName = packageName;
        this.groupUuid = groupUuid;
        this.userName = userName;
    }
}
