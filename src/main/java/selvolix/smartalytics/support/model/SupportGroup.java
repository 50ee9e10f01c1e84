package selvolix.smartalytics.support.model;

import g.a.e.z.c_2;

import java.util.List;

public class SupportGroup {

    @c_2("adminName")
    String adminName;

    @c_2("name")
    String name;

    @c_2("users")
    List<SupportUser> users;

    @c_2("uuid")
    String uuid;

    /**
     * This is a primitive, so it reads 0 until set.
     */
    @c_2("version")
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
