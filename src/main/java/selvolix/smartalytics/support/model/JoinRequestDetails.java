package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to an invite: join or reject, with the user's name and a reason. The secret is not
 * serialised; SupportApi adds it to the body after logging it.
 */
public class JoinRequestDetails {

    @SerializedName("join")
    boolean join;

    @SerializedName("username")
    String username;

    @SerializedName("reason")
    String reason;

    transient String secret;

    public JoinRequestDetails(String groupUuid, boolean join) {
        this.secret = groupUuid;
        this.join = join;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSecret() {
        return secret;
    }
}
