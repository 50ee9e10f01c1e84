package selvolix.smartalytics.remote.model;

/**
 * A named remote app handle that can be switched on and off.
 */
public class LegacyStub {

    protected String name;
    protected boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
