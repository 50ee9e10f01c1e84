package selvolix.smartalytics.support.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupportGroup {

    @SerializedName("adminName")
    String adminName;

    @SerializedName("name")
    String name;

    @SerializedName("users")
    List<SupportUser> users;

    @SerializedName("uuid")
    String uuid;

    /**
     * This is a primitive, so it reads 0 until set.
     */
    @SerializedName("version")
    int version;

    public String getAdminName() {
        return adminName;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, and null if it was never set.
     */
    public List<SupportUser> getUsers() {
        return users;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVersion() {
        return version;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsers(List<SupportUser> users) {
        this.users = users;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
