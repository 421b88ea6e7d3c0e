// Stand-in for the vendor network framework's com.hihonor.framework.common.StrictHostnameVerifier: the
// platform's default HTTPS host name check.
package com.hihonor.framework.common;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class StrictHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
