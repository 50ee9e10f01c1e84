/*
 * Checks a server's certificate chain during TLS in two stages: first either an exact match
 * against one pinned certificate or the platform's default trust manager, then, when domain pins
 * are configured, a public-key pin check per certificate. Domain pins come from DomainConfig
 * lists, flattened at construction into a map keyed by domain. Both pin checks accept a
 * certificate at index i only if isSignedChain confirms that each certificate from the leaf up to
 * i is signed by its successor. Client certificates are not checked.
 */
package selvolix.smartalytics.pinning;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Digests;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates server chains against a pinned certificate and per-domain public key pins.
 * A pin matches only when every certificate before it in the chain is signed by the next one.
 */
public class PinningTrustManager implements X509TrustManager {
    /**
     * Returned unchanged by getAcceptedIssuers; neither check reads it.
     */
    protected X509Certificate[] acceptedIssuers;
    /**
     * When non-null, checkServerTrusted uses the exact-match check instead of the platform trust
     * manager.
     */
    protected X509Certificate pinnedCert;
    protected Map<String, DomainConfig> pinsByDomain = new HashMap<>();

    /**
     * Each domain of each config becomes a key, and a domain that appears in two configs keeps the
     * later config. A null list leaves the map empty, so only the first stage of
     * checkServerTrusted runs.
     */
    public PinningTrustManager(@Nullable List<DomainConfig> configs,
                               X509Certificate... acceptedIssuers) {
        if(configs != null){
            for(DomainConfig config : configs){
                for(String domain : config.domains){
                    pinsByDomain.put(domain, config);
                }
            }
        }
        this.acceptedIssuers = acceptedIssuers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        //nop, only checking from client side
    }


    void checkPinnedCertificate(X509Certificate[] chain) throws CertificateException {

        // Counts positions that hold the pinned certificate with a verified signature path from
        // the leaf; one such position is enough to pass.
        int validFoundCount = 0;
        for (int i = 0; i < chain.length; i++) {
            if (pinnedCert != null && chain[i].equals(pinnedCert) && isSignedChain(chain, i)) {
                ++validFoundCount;
            }
        }

        if(validFoundCount > 0){
            return;
        }

        // Only reached with pinnedCert non-null, since checkServerTrusted calls this method only
        // in that case.
        String msg = " SSL cert validation failure, missing pinned " + pinnedCert.getIssuerDN() +
            " " + Formats.toHex(pinnedCert.getPublicKey().getEncoded());

        throw new CertificateException(msg);
    }

    /**
     * The leading greedy .* makes the group take the last CN= in the name, so
     * CN=api.example.org,O=Org yields api.example.org.
     */
    static final Pattern CN_PATTERN = Pattern.compile(".*CN=([^,]+),?.*");

    void checkPinnedSignatures(X509Certificate[] chain) throws CertificateException {
        List<X509Certificate> valids = new ArrayList<>();

        for (int i = 0; i < chain.length; i++) {
            X509Certificate certificate = chain[i];

            String subjectDN = null;
            try {
                // getName() returns the RFC 2253 form, with attributes separated by commas as the
                // pattern expects.
                String subj = certificate.getSubjectX500Principal().getName();

                Matcher m = CN_PATTERN.matcher(subj);
                if(m.matches()){
                    subjectDN = m.group(1);
                }

                // With no CN, the null subjectDN makes findDomainConfig throw, and with no
                // matching domain domainConfig is null; either exception reaches the catch below
                // and the certificate is skipped.
                DomainConfig domainConfig =
                    findDomainConfig(subjectDN);

                byte[] unwrappedPublicKey = certificate.getPublicKey().getEncoded();
                // A pin is the Base64 text, without line breaks, of the Digests.sha256 result for
                // the encoded public key, so configured pins must use the same form.
                String publicKey = Base64.encodeToString(Digests.sha256(unwrappedPublicKey), Base64.NO_WRAP);
                boolean isValid =  domainConfig.pins.contains(publicKey) && isSignedChain(chain, i);

                if(isValid){
                    valids.add(certificate);
                } else{
                    String msg = " SSL cert validation failed; pinned sig mismatched for subj DN " + subjectDN;
                    Logger2.logAt("execution", msg, (byte) 4);
                    throw new CertificateException(msg);
                }

            } catch (Exception e) {
                // a certificate that fails is skipped; only a chain without any pinned certificate is rejected
            }
        }

        // valids holds only certificates whose pin matched and whose path to the leaf verified.
        if(valids.isEmpty()){
            String msg = " SSL cert validation failed; none of the certs signatures are pinned";
            Logger2.logAt("execution", msg, (byte) 4);
            throw new CertificateException(msg);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain returns before either stage runs.
        if(chain == null || chain.length <= 0){
            return;
        }

        if(pinnedCert != null)
            checkPinnedCertificate(chain);
        else
            // the platform's validation (dates, trust anchors) runs first; pins only narrow it
            defaultTrustManager().checkServerTrusted(chain, authType);

        // Runs after the first stage, so a chain must pass both.
        if(pinsByDomain != null && !pinsByDomain.isEmpty())
            checkPinnedSignatures(chain);
    }

    /**
     * Verifies chain[i] with the public key of chain[i+1] for each i below end. An end of 0 checks
     * nothing and returns true, while an end of 2 checks the leaf against chain[1] and chain[1]
     * against chain[2]. end must be below chain.length, and any signature failure returns false
     * instead of throwing.
     */
    private static boolean isSignedChain(X509Certificate[] chain, int end) {
        try {
            for (int i = 0; i < end; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * A null KeyStore makes the factory use the platform's default trust anchors. A new factory is
     * built on every call, and the first X509TrustManager it offers is returned.
     */
    static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("no default X509TrustManager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }

    @Nullable
    DomainConfig findDomainConfig(@NonNull String subjectDN) {
        Set<String> domains = pinsByDomain.keySet();
        for(String domain : domains){
            if(subjectDN.endsWith(domain)){
                return pinsByDomain.get(domain);
            }
        }
        return null;
    }
}
