/*
 * A HostnameVerifier that hands each host name and TLS session to HttpsURLConnection's default
 * verifier and returns its answer unchanged.
 */
package com.heflash.feature.network.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the host name against the server certificate with the platform's verifier.
 */
public class NemoHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
