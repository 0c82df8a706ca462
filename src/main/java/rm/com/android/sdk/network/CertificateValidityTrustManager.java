/*
 * Validates server certificate chains for HTTPS connections. It first checks the leaf
 * certificate's dates, then hands full chain validation to the platform's default trust manager.
 * Date failures and empty chains are reported through ErrorReport, using the location tag given at
 * construction, before the exception is rethrown.
 */
package rm.com.android.sdk.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.core.ErrorReport;

final class CertificateValidityTrustManager implements X509TrustManager {

    CertificateValidityTrustManager(final String location) {
        tag = location;
    }

    /**
     * Appended to each error report location to show which request installed this manager.
     */
    final String tag;

    @Override
    public void checkClientTrusted(final X509Certificate[] chain,
                                   final String authType) {
        // Client certificates are not checked.
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain is rejected outright, since there is no leaf to check.
        if (chain != null && chain.length > 0) {
            try {
                // Only the leaf's validity period is checked here, and it runs before the system
                // check, so an out-of-date leaf is rejected without reaching chain validation.
                chain[0].checkValidity();
                // The chain must also lead to a root trusted by the system.
                systemTrustManager().checkServerTrusted(chain, authType);
                return;
            } catch (CertificateExpiredException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setLocation("checkServerTrusted1" + tag)
                        .setCertificate(chain[0])
                        .build()
                        .report();
                throw e;
            } catch (CertificateNotYetValidException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e)
                        .setLocation("checkServerTrusted2" + tag)
                        .setCertificate(chain[0])
                        .build()
                        .report();
                throw e;
            }
        } else {
            new ErrorReport.Builder(new Exception())
                    .setLocation("checkServerTrusted3" + tag)
                    .build()
                    .report();
            throw new CertificateException("Empty certificate chain");
        }
    }

    /**
     * Builds a fresh default-algorithm factory on every call; initialising it with a null KeyStore
     * makes it use the platform's installed trust anchors. The first X509TrustManager it offers is
     * returned.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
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
        throw new CertificateException("No system trust manager");
    }

    /**
     * Advertises no accepted issuers; checkServerTrusted does not use this list.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
