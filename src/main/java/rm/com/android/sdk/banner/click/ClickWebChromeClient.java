/*
 * When a page asks to close its window, onCloseWindow passes the request on to the owning
 * ClickWebView's close().
 */
package rm.com.android.sdk.banner.click;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ClickWebChromeClient extends WebChromeClient {

    final ClickWebView owner;

    ClickWebChromeClient(ClickWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onCloseWindow(WebView window) {
        owner.close();
    }
}
