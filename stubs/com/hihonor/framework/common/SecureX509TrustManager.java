// Stand-in for the vendor network framework's com.hihonor.framework.common.SecureX509TrustManager:
// trusts the certificates of a key store (read from a stream) and those the platform trusts.
package com.hihonor.framework.common;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureX509TrustManager implements X509TrustManager {
    private final List<X509TrustManager> managers = new ArrayList<>();

    public SecureX509TrustManager(InputStream keyStoreStream, String password)
            throws IOException, NoSuchAlgorithmException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(keyStoreStream, password == null ? null : password.toCharArray());
            addManagers(keyStore);
            addManagers(null);
        } catch (CertificateException | java.security.KeyStoreException e) {
            throw new IOException("cannot read the key store", e);
        } finally {
            IoUtils.closeSecure(keyStoreStream);
        }
    }

    private void addManagers(KeyStore keyStore) throws NoSuchAlgorithmException, java.security.KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                managers.add((X509TrustManager) manager);
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, false);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, true);
    }

    private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException {
        CertificateException last = new CertificateException("no trust manager");
        for (X509TrustManager manager : managers) {
            try {
                if (server) {
                    manager.checkServerTrusted(chain, authType);
                } else {
                    manager.checkClientTrusted(chain, authType);
                }
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<>();
        for (X509TrustManager manager : managers) {
            for (X509Certificate cert : manager.getAcceptedIssuers()) {
                issuers.add(cert);
            }
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}
