/*
 * Connects a ClickWebView's WebView to its owner's scheme routing and close logic. Each navigation
 * goes to owner.handleUrl, through shouldOverrideUrlLoading and again when a page starts, where a
 * handled URL stops the load. Load, HTTP and SSL errors are reported. Errors passed to the older
 * onReceivedError, and main-frame HTTP errors, close the owner. Every SSL error cancels the load.
 */
package rm.com.android.sdk.banner.click;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.ErrorReport;

class ClickWebViewClient extends WebViewClient {

    final ClickWebView owner;
    final Rm.AdUnit adUnit;
    final String url;
    final Activity activity;
    /**
     * Passed to handleUrl as the placement key.
     */
    final String trackingId;

    ClickWebViewClient(ClickWebView owner, Rm.AdUnit adUnit, String url, Activity activity, String trackingId) {
        this.owner = owner;
        this.adUnit = adUnit;
        this.url = url;
        this.activity = activity;
        this.trackingId = trackingId;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Checking again at page start also covers loads that skip shouldOverrideUrlLoading, such
        // as the first URL given to loadUrl.
        if (shouldOverrideUrlLoading(view, url)) {
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any error that reaches this method closes the owner before the report is filed.
        super.onReceivedError(view, errorCode, description, failingUrl);
        owner.close();
        new ErrorReport.Builder(new Exception())
                .setLocation("onReceivedError: " + errorCode)
                .setUrl(failingUrl)
                .build()
                .report();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // super hands a main-frame error on to the method above, which closes; a sub-resource's error leaves the page
        super.onReceivedError(view, request, error);
        new ErrorReport.Builder(new Exception())
                .setLocation("onReceivedError: " + error)
                .setUrl(view.getUrl())
                .build()
                .report();
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only main-frame HTTP errors close the view; a failing image or script is reported
        // without closing. The report uses the URL the view was opened with, not the failing
        // request's URL.
        if (request.isForMainFrame()) {
            owner.close();
        }
        new ErrorReport.Builder(new Exception())
                .setAdUnit(adUnit)
                .setLocation("ClickWebView onReceivedHttpError: " + errorResponse)
                .setUrl(url)
                .build()
                .report();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // reason stays -1 for any error other than the four named ones, so only those four get a
        // number in the report. The load is cancelled in every branch.
        int reason = -1;
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                reason = SslError.SSL_NOTYETVALID;
                handler.cancel();
                break;

            case SslError.SSL_EXPIRED:
                reason = SslError.SSL_EXPIRED;
                handler.cancel();
                break;

            case SslError.SSL_IDMISMATCH:
                reason = SslError.SSL_IDMISMATCH;
                handler.cancel();
                break;

            case SslError.SSL_UNTRUSTED:
                reason = SslError.SSL_UNTRUSTED;
                handler.cancel();
                break;

            case 1234:
                handler.cancel();
                break;

            default:
                handler.cancel();
                break;
        }

        new ErrorReport.Builder(new Exception())
                .setLocation("onReceivedSslError:" + reason + " " + error)
                .setUrl(view.getUrl())
                .build()
                .report();
    }

    // Here the decisions for handle url is called
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning the owner's decision makes the WebView skip URLs that handleUrl has sent to
        // another app.
        return owner.handleUrl(url, activity, trackingId, adUnit);
    }
}
