/*
 * An X509TrustManager that ImageDownloader installs for its HTTPS connections. For a server chain,
 * it first reports a first certificate that is expired or not yet valid, without rejecting it. It
 * then hands the whole chain to the platform's default trust manager, whose CertificateException
 * rejects the handshake. Client chains are not checked.
 */
package rm.com.android.sdk.imagecache;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.ErrorReport;

final class ReportingTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        if (chain != null) {
            try {
                // report when the server's certificate is outside its validity period
                chain[0].checkValidity();
            } catch (CertificateExpiredException e) {
                // The validity exceptions are caught so that the report alone never ends the
                // check; the platform step below still decides.
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setAdUnit(Rm.AdUnit.BANNER)
                        .setLocation("trustAllHosts")
                        .setCertificate(chain[0])
                        .build()
                        .report();
            } catch (CertificateNotYetValidException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setAdUnit(Rm.AdUnit.BANNER)
                        .setLocation("trustAllHosts")
                        .setCertificate(chain[0])
                        .build()
                        .report();
            }
            // the chain still has to pass the platform's own validation
            platformTrustManager().checkServerTrusted(chain, authType);
        }
    }

    /**
     * Builds a factory with the default algorithm on every call, and init with a null KeyStore
     * makes it use the system trust store. Returns the first X509 manager. Setup errors, or the
     * lack of such a manager, become CertificateException, the only checked exception
     * checkServerTrusted may throw.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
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
        throw new CertificateException("No platform X509TrustManager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[]{};
    }
}
