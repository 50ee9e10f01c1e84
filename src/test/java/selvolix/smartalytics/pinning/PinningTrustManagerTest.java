package selvolix.smartalytics.pinning;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import selvolix.smartalytics.convert.Digests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class PinningTrustManagerTest {

    /** J29: a server whose key is pinned but whose certificate no trusted authority issued is refused. */
    @Test
    public void aPinnedKeyWithoutATrustedIssuerIsRefused() throws Exception {
        File store = File.createTempFile("server", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
                "-dname", "CN=api.example.test", "-keyalg", "RSA", "-keysize", "2048").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        X509Certificate server = (X509Certificate) keys.getCertificate("server");
        DomainConfig config = new DomainConfig();
        config.domains.add("example.test");
        config.pins.add(Base64.encodeToString(Digests.sha256(server.getPublicKey().getEncoded()), Base64.NO_WRAP));

        PinningTrustManager trust = new PinningTrustManager(Collections.singletonList(config));

        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(new X509Certificate[]{server}, "RSA"));
    }
}
