package selvolix.smartalytics.tool.models;

/**
 * The License class wraps the encoded license token together with its expiration state.
 */
public class License {

    /**
     * Only the token is set by the constructor. The other fields stay null until their setters
     * run.
     */
    protected String encodedToken;
    protected Boolean expired;
    protected Long    expirationTimestamp;

    /**
     * Has no getter and is read only by toString.
     */
    protected Long    lastUpdateTimestamp;

    public License(final String licenseKey) {
        encodedToken = licenseKey;
    }

    public String getEncodedToken() {
        return encodedToken;
    }

    public Long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    /**
     * May return null. Unboxing it directly in a condition throws.
     */
    public Boolean isExpired() {
        return expired;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("License{");
        sb.append("encodedToken='").append(encodedToken).append('\'');
        sb.append(", expired=").append(expired);
        sb.append(", expirationTimestamp=").append(expirationTimestamp);
        sb.append(", lastUpdateTimestamp=").append(lastUpdateTimestamp);
        sb.append('}');
        return sb.toString();
    }

    public void setExpired(final Boolean expired) {
        this.expired = expired;
    }

    public void setLastUpdateTimestamp(final Long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public void setExpirationTimestamp(final Long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }
}
