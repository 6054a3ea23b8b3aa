package com.meltavex.app_config.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS context of the app's https connections: it trusts the CA certificate that the app ships
 * as assets/custom_ca.crt, or the system's CAs when it ships none.
 */
public class CustomCAHttpUtility {
    private static final String CA_ASSET = "custom_ca.crt";
    private static SSLContext s_ssl_context;

    public static synchronized SSLContext get_custom_ca_ssl_context() {
        if (s_ssl_context == null) {
            s_ssl_context = create_ssl_context(ConfigManager.get_instance().get_application_context());
        }
        return s_ssl_context;
    }

    private static SSLContext create_ssl_context(Context context) {
        try {
            KeyStore keyStore = null;
            try (InputStream in = context.getAssets().open(CA_ASSET)) {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                keyStore.setCertificateEntry("custom_ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            } catch (IOException e) {
                // no CA file: the system's trust store
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
