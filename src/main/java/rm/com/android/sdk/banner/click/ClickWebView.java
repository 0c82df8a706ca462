/*
 * A full-size in-app WebView layout that shows a click URL and decides, for each URL scheme,
 * whether the page loads in place or goes to another app. ClickWebViewClient routes navigations
 * through handleUrl. http and https stay in the WebView. market URIs try the store app, then the
 * store web page. intent URIs try the embedded data, then a fallback URL, then the package's store
 * page. Other schemes go to an ACTION_VIEW intent. After close, webView is null and these handlers
 * do nothing.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.ErrorReport;

//Open by webview

//handle deep link
//fire intent
public class ClickWebView extends RelativeLayout {

    private CloseListener closeListener;
    private WebView webView;
    private final int requestCode = 1234;

    public ClickWebView(
            Activity activity,
            String placementKey,
            String url,
            CloseListener closeListener,
            Rm.AdUnit adUnit
    ) {
        super(activity);

        this.closeListener = closeListener;
        webView = new WebView(activity);
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript, DOM storage and automatic windows are enabled for loaded pages, while
        // form-data saving, passwords and file, content and file-URL access are off. The content
        // and file-URL settings exist only from API 11 and 16, which is why they are behind
        // version checks.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // The client is set before loadUrl, so its onPageStarted already routes the first URL
        // through handleUrl.
        webView.setWebViewClient(new ClickWebViewClient(this, adUnit, url, activity, placementKey));

        // A null or empty URL leaves the view blank.
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new ClickWebChromeClient(this));

        LayoutParams webViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        webView.requestFocus();

        this.addView(webView);
    }

    /**
     * The listener is notified before the view is detached. A second call notifies it again, but
     * the removal and teardown are skipped because the parent and webView are already gone.
     */
    final void close() {
        if (this.closeListener != null) {
            this.closeListener.onClose();
        }
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            // Loading about:blank and pausing the WebView stops the current page's content before
            // the reference is dropped.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.onPause();
            webView = null;
        }
    }

    //Open google play Market Page
    private void openMarketPage(
            Activity activity,
            String packageName,
            String referrer,
            Rm.AdUnit adUnit,
            String placementKey
    ) {
        if (webView != null) {
            // The referrer is appended as raw query text after "&"; for example, package "a.b"
            // with referrer "x=1" gives ...details?id=a.b&x=1. This http URL stays inside the
            // WebView when handleUrl sees it.
            webView.loadUrl("http://play.google.com/store/apps/details?id=" + packageName + "&" + referrer);
            onExternalOpened(activity, placementKey, adUnit);
        }
    }

    private void onExternalOpened(Activity activity, String key, Rm.AdUnit adUnit) {
    }

    /**
     * Always returns true, so the WebView never loads the market URI itself, even when neither the
     * app nor the web page opens.
     */
    private boolean openMarketUri(Uri uri, Activity activity, String placementKey, Rm.AdUnit adUnit) {
        if (!openAppUri(uri, activity, placementKey, adUnit)) {
            Logger.log("user doesnt have market installed");
            openMarketPage(activity, uri.getQueryParameter("id"), uri.getQuery(), adUnit, placementKey);
        }
        return true;
    }

    //decide scheme
    boolean handleUrl(String url, Activity activity, String placementKey, Rm.AdUnit adUnit) {
        Uri uri = Uri.parse(url);

        // Returning true tells the WebView not to load the URL itself; false lets it load
        // normally.
        switch (uri.getScheme()) {
            case "http":
            case "https":
                // web pages are loaded by the WebView itself
                return false;
            case "market":
                return openMarketUri(uri, activity, placementKey, adUnit);
            case "intent":
                return handleIntentUri(uri, activity, placementKey, adUnit);
            default:
                return openCustomScheme(uri, activity, placementKey, adUnit);
        }
    }

    // handle intent
    private boolean handleIntentUri(Uri uri, Activity activity, String placementKey, Rm.AdUnit adUnit) {
        // After close has cleared webView, intent URIs are not handled and false is returned.
        if (webView == null) {
            return false;
        }

        Intent intent = null;
        try {
            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setLocation("handleIntentScheme")
                    .setUrl(uri.toString())
                    .build()
                    .report();
        }
        if (intent == null) {
            return false;
        }

        String scheme = intent.getScheme();
        String data = intent.getDataString();
        String fallback = intent.getStringExtra("S.browser_fallback_url");
        String appPackage = intent.getPackage();

        // Attempts run in order: the app link from the data, then the fallback web page, then the
        // package's store page. False is returned only when none applies.
        if (scheme != null && data != null) {
            Uri appUri = Uri.parse(data);
            // fire intent
            if (openAppUri(appUri, activity, placementKey, adUnit)) {
                return true;
            }
        }

        // launch fallback url if provided
        if (fallback != null) {
            webView.loadUrl(fallback);
            onExternalOpened(activity, placementKey, adUnit);
            return true;
        }

        // if all else fails and we have package try to open it on market page
        if (appPackage != null) {
            // Without data the referrer is empty, so the store URL ends with a bare "&".
            String referrer = data != null ? Uri.parse(data).getQuery() : "";
            openMarketPage(activity, appPackage, referrer, adUnit, placementKey);
            return true;
        }
        return false;
    }

    private boolean openAppUri(Uri uri, Activity activity, String placementKey, Rm.AdUnit adUnit) {
        try {
            if (webView == null) {
                return false;
            }
            // launchIntent throws ActivityNotFoundException when no app handles the URI. Only
            // after a successful launch is the WebView detached, and this layout itself stays
            // attached.
            launchIntent(uri, activity, placementKey, adUnit);
            ViewGroup webViewParent = (ViewGroup) webView.getParent();
            if (webViewParent != null) {
                webViewParent.removeView(webView);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log("user doesnt have app installed");
            return false;
        }
    }

    // open intent with uri
    private boolean openCustomScheme(Uri uri, Activity activity, String placementKey, Rm.AdUnit adUnit) {
        // Works like openAppUri, except that a missing handler is also reported.
        try {
            if (webView == null) {
                return false;
            }
            launchIntent(uri, activity, placementKey, adUnit);
            ViewGroup webViewParent = (ViewGroup) webView.getParent();
            if (webViewParent != null) {
                webViewParent.removeView(webView);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log("user doesnt have app installed");
            new ErrorReport.Builder(e)
                    .setAdUnit(adUnit)
                    .setLocation("handleCustomScheme")
                    .setUrl(uri.toString())
                    .build()
                    .report();
            return false;
        }
    }

    private boolean launchIntent(Uri uri, Activity activity, String placementKey, Rm.AdUnit adUnit) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
        onExternalOpened(activity, placementKey, adUnit);
        return true;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Logger.log("dispatchKeyEventPreIme(" + event + ")");

        // Close when the unit shows and the back button is hit
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
            return true;
        }
        return super.onKeyDown(event.getKeyCode(), event);
    }

    public interface CloseListener {
        void onClose();
    }
}
