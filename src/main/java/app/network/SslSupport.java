/*
 * Builds TLS helpers for network connections: a strict hostname verifier and a socket factory that
 * trusts certificates from a keystore in the app assets. Each call returns new objects.
 */
package app.network;

import android.content.Context;

import com.hihonor.framework.common.SecureSSLSocketFactory;
import com.hihonor.framework.common.SecureX509TrustManager;
import com.hihonor.framework.common.StrictHostnameVerifier;
import com.hihonor.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 *  Support for ssl connections
 */
public class SslSupport {

    /**
     * The standard pass for the bks-file
     */
    private static final String PASSWORD_KEYSTORE_PASS = "";

    public static HostnameVerifier createHostnameVerifier() {
       return new StrictHostnameVerifier();
    }


    public static SSLSocketFactory createSslSocketFactory(final Context context) {

        try {
            // The asset path joins the string that getBrand("/") returns with grs_sp.bks, and that
            // asset must exist.
            final InputStream inputStream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            final SecureX509TrustManager secureX509TrustManager = new SecureX509TrustManager(inputStream, PASSWORD_KEYSTORE_PASS);
            return new SecureSSLSocketFactory(secureX509TrustManager);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Checked I/O and TLS setup failures become an unchecked AssertionError, so callers
            // need no try block, but a missing or bad keystore ends the call abruptly.
            throw new AssertionError(e);
        }
    }
}
