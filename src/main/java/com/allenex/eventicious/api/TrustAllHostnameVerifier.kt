/*
 * Checks TLS host names by rejecting null arguments and otherwise deferring to the platform's
 * default HTTPS host name verifier.
 */
package com.allenex.eventicious.api

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal object TrustAllHostnameVerifier : HostnameVerifier {
    /**
     * If either argument is null, this returns false without calling the default verifier.
     */
    override fun verify(hostname: String?, session: SSLSession?): Boolean =
        hostname != null && session != null &&
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
}
