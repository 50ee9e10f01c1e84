package selvolix.smartalytics.tool.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Equality and hash come from the concatenated text of prefix and entries, not from the map
 * object.
 */
public class ParamMap {

    protected String prefix;
    protected Map<String, String> params;

    public ParamMap(final String prefix) {
        this.prefix = prefix;
        this.params = new HashMap<>();
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns the live map, so changes made through it also change equals and hashCode.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Parse the stored value as a long, 0 if it is missing or not a number.
     */
    public long getStoredLong() {
        long retval = 0;
        try {
            // A missing key passes null to parseLong, which throws. That case and any non-numeric
            // text both yield 0.
            retval = Long.parseLong(params.get(StatusCode.CODE_1205.getCode()));
        }
        catch (Exception ignore) {}
        return retval;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof ParamMap)) {
            return false;
        }
        else {
            return toString().equals(obj.toString());
        }
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // For example, prefix "p" with a=1 and b=2 gives "pa1b2" in the map's iteration order.
        sb.append(prefix);

        for (final String key : params.keySet()) {
            sb.append(key).append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void putParam(final String name, final String value) {
        params.put(name, value);
    }
}
