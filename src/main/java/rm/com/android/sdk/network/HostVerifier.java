/*
 * Hands each host name check to the default HostnameVerifier, which is fetched on every call, so a
 * later change of that default applies here too.
 */
package rm.com.android.sdk.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** The platform's host name check. */
class HostVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
