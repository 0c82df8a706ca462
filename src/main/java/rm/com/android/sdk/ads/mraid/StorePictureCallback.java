/*
 * Reports a failed picture save to the page as an MRAID error for the stored command. post moves
 * the call to the WebView's thread, which WebView calls require.
 */
package rm.com.android.sdk.ads.mraid;

import android.webkit.WebView;

class StorePictureCallback implements ImageSaver.Callback {

    final WebView webView;
    final MraidCommand command;

    StorePictureCallback(WebView webView, MraidCommand command) {
        this.webView = webView;
        this.command = command;
    }

    @Override
    public void onError(String message) {
        webView.post(() -> MraidBridge.notifyError(webView, message, command.getName()));
    }
}
