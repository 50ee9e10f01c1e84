/*
 * Hostname verifier with an allowlist. When the set is non-empty, a host is accepted only if it is
 * in the set, by exact case-sensitive match, and also passes the default verifier of
 * HttpsURLConnection. PinningConfig fills the set in place.
 */
package selvolix.smartalytics.pinning;

import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameAllowlistVerifier implements HostnameVerifier {
    protected Set<String> allowedHosts = new HashSet<>();

    public Set<String> getAllowedHosts() {
        // Returns the live set, so changes made by callers take effect on the next verify call.
        return allowedHosts;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // without an allowlist the platform's hostname verification applies
        return allowedHosts.isEmpty()
                ? HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                : allowedHosts.contains(hostname)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
