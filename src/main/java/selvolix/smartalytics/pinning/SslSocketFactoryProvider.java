/*
 * Lazily builds one TLS SSLContext whose only trust manager is a PinningTrustManager over the
 * configs held by PinningConfig, and hands out its socket factory. The context is built once, so
 * PinningConfig.init must run before the first getSocketFactory call for its configs to apply.
 */
package selvolix.smartalytics.pinning;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ssl.SslConfigException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslSocketFactoryProvider {

    private static SSLContext sslContext;

    private static void initSslContext(boolean trustSystemCerts) {

        try {
            TrustManager[] trustManagers = new TrustManager[]{
                    new PinningTrustManager(PinningConfig.getDomainConfigs())
            };

            sslContext = SSLContext.getInstance("TLS");

            // No key managers are passed, so no client certificate is offered.
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (GeneralSecurityException e) {
            // A setup failure surfaces as an SslConfigException wrapping an IOException whose
            // cause is the original exception.
            IOException ioe = new IOException("Security exception configuring SSL context");
            ioe.initCause(e);
            throw new SslConfigException(ioe);
        }
    }

    @Nullable
    public static SSLSocketFactory getSocketFactory() {
        if (sslContext == null) {
            initSslContext(true);

            Logger2.logDebug("inited ssl context "  + sslContext.toString());
        }
        return sslContext.getSocketFactory();
    }
}
