/*
 * Static holder for pinning setup. init refills the shared hostname allowlist and parses the
 * domain configs that SslSocketFactoryProvider later hands to its trust manager.
 */
package selvolix.smartalytics.pinning;

import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class PinningConfig {

    private static List<DomainConfig> domainConfigs;

    private static HostnameAllowlistVerifier hostnameVerifier = new HostnameAllowlistVerifier();

    public static void init(List<String> allowedHosts, XmlPullParser xmlPullParser) {
        Set<String> currentSet = hostnameVerifier.getAllowedHosts();
        currentSet.clear();
        // The set is cleared and refilled in place, so the single verifier returned by
        // getHostnameVerifier sees the new hosts.
        currentSet.addAll(allowedHosts);

        domainConfigs = DomainConfigParser.parseDomainConfigs(xmlPullParser);
        new PinningTrustManager(domainConfigs);
    }

    public static HostnameAllowlistVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static List<DomainConfig> getDomainConfigs() {
        // Null until init runs; PinningTrustManager treats null as having no domain pins.
        return domainConfigs;

    }
}
