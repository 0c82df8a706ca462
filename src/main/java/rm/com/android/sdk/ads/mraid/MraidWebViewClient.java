package rm.com.android.sdk.ads.mraid;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.core.ErrorReport;

class MraidWebViewClient extends WebViewClient {

    final MraidView mraidView;
    /**
     * The constructor's origin flag, forwarded unchanged as the last argument of onNavigate.
     */
    final boolean useCallback;

    final String placementId;

    MraidWebViewClient(MraidView mraidView, boolean origin, String placementId) {
        this.mraidView = mraidView;
        this.useCallback = origin;
        this.placementId = placementId;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.log("onLoadResource" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log("onPageFinished" + url);
        int[] location = this.mraidView.getScreenLocation(this.mraidView);
        // Only a view with a known placement gets the ready event and the timing mark; the type
        // sent is the enum name lower-cased, for example "inline".
        if (this.mraidView.placement != null) {
            // Sends the display size, the WebView's own width and height, and its screen position,
            // all in pixels before sendPlacement converts them.
            this.mraidView.sendPlacement(this.mraidView.initialState, this.mraidView.placement.toString().toLowerCase(), (int) this.mraidView.screenWidth, (int) this.mraidView.screenHeight, view.getWidth(), view.getHeight(), location[0], location[1]);
            TimingTracker.recordTiming(this.mraidView.adUnit, placementId, CacheTier.T6, System.currentTimeMillis());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log("onPageStarted" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.log("onReceivedError" + description);
        // The older callback passes the real error code through.
        this.mraidView.mraidListener.onError(errorCode, description, failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.log("onReceivedError" + error.toString());
        // super hands main-frame errors to the older overload, so a main-frame failure reaches
        // onError twice, first with its code and then with 0.
        super.onReceivedError(view, request, error);
        this.mraidView.mraidListener.onError(0, error.toString(), request.getUrl().toString());
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Logger.log("onReceivedHttpAuthRequest" + host);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }


    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        Logger.log("onReceivedHttpError" + errorResponse.toString());
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Each branch calls handler.cancel(). The branches differ only in webError, which keeps
        // the four known primary codes and is -1 for anything else.
        int primaryError = error.getPrimaryError();
        int webError;
        // Connections with certificate errors are not loaded
        if (primaryError != 1234) {
            switch (primaryError) {
                case SslError.SSL_NOTYETVALID: {
                    webError = SslError.SSL_NOTYETVALID;
                    handler.cancel();
                    break;
                }
                case SslError.SSL_EXPIRED: {
                    webError = SslError.SSL_EXPIRED;
                    handler.cancel();
                    break;
                }
                case SslError.SSL_IDMISMATCH: {
                    webError = SslError.SSL_IDMISMATCH;
                    handler.cancel();
                    break;
                }
                case SslError.SSL_UNTRUSTED: {
                    webError = SslError.SSL_UNTRUSTED;
                    handler.cancel();
                    break;
                }
                default: {
                    handler.cancel();
                    webError = -1;
                    break;
                }
            }
        } else {
            handler.cancel();
            webError = -1;
        }


        // The report carries webError, the SslError text, the ad unit and the page's URL.
        new ErrorReport.Builder(new Exception())
                .setLocation("onReceivedSslError:" + webError + " " + error)
                .setAdUnit(mraidView.adUnit)
                .setUrl(view.getUrl())
                .build()
                .report();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("shouldOverrideUrlLoading" + url);
        if (url.startsWith("mraid://")) {
            this.mraidView.handleMraidUrl(url);
            return true;
        } else if (this.mraidView.navigating) {
            return true;
        } else {
            this.mraidView.navigating = true;
            this.mraidView.mraidListener.onNavigate(url, this.mraidView.isClickUrl(url), this.useCallback);
            return true;
        }
    }
}
