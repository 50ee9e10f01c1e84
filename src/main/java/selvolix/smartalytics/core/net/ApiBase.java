package selvolix.smartalytics.core.net;

/**
 * Base of the REST clients: the credentials and settings their requests share.
 */
public class ApiBase {

    /** the device's own auth token, once it has one */
    public static volatile String authToken;
    /** the authorization the app is configured with, used where no device token exists yet */
    protected static volatile String defaultToken;
    /** sent as the user agent */
    public static volatile String clientVersion = System.getProperty("http.agent");
    /** request timeout in milliseconds */
    protected static volatile int timeout;

    /** the Authorization value of calls made with the device's token; follows {@link #setToken} */
    protected static volatile String authHeader;
    /** the user agent of calls that name no other */
    protected static volatile String defaultUserAgent = clientVersion;
    /** elapsed-realtime time until which requests are held back after an HTTP 429 */
    private static volatile long rateLimitedUntil;
    /** how long requests are held back after an HTTP 429 */
    static final long RATE_LIMIT_PAUSE_MS = 5 * 60 * 1000;

    public static void setToken(String token) {
        authToken = token;
        authHeader = token;
    }

    /** true while the server's last 429 answer holds requests back */
    public static boolean isRateLimited() {
        return android.os.SystemClock.elapsedRealtime() < rateLimitedUntil;
    }

    /** called after an HTTP 429: holds requests back for a while */
    public static void handleRateLimit() {
        rateLimitedUntil = android.os.SystemClock.elapsedRealtime() + RATE_LIMIT_PAUSE_MS;
    }

    public static void setAuthorization(String authorization) {
        defaultToken = authorization;
    }

    public static void setTimeout(int timeoutMillis) {
        timeout = timeoutMillis;
    }

    /** true while the device has a connected network */
    public static boolean isAvailable() {
        return NetworkStatus.isOnline();
    }
}
