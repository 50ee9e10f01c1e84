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

    public static void setToken(String token) {
        authToken = token;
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
