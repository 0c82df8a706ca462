/*
 * Waits for the fullscreen view's layout, then unregisters itself. For web ads it loads the HTML,
 * wrapped with the MRAID script, into the content view. It then reports an impression and display
 * through the view's listener.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.mraid.MraidBridge;
import rm.com.android.sdk.ads.mraid.MraidView;

/** Once the fullscreen ad is laid out: loads its HTML (web ads), then reports it shown, once. */
class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    final FullscreenView view;
    final boolean web;

    LayoutObserver(FullscreenView view, boolean web) {
        this.view = view;
        this.web = web;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering comes before the ready check, so even a repeat call leaves no listener
        // behind.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // ready is stored on the view, so the load and both reports happen at most once for that
        // view.
        if (view.ready) return;
        view.ready = true;
        if (web) {
            ((MraidView) view.contentView).loadDataWithBaseURL(null, MraidBridge.buildHtml(view.htmlContent, MraidBridge.mraidJsUrl), "text/html", "UTF-8", null);
        }
        view.listener.onImpression();
        view.listener.onDisplayed();
    }
}
