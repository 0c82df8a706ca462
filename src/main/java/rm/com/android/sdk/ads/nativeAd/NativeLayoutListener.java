/*
 * Waits for the standard native view's layout, unregisters itself and, on the first run only,
 * loads the HTML wrapped with the MRAID script for web ads. It then notifies display.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.mraid.MraidBridge;
import rm.com.android.sdk.ads.mraid.MraidView;

/** Once the standard native view is laid out: loads its HTML and reports it shown. */
class NativeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final RMNativeViewStandard nativeView;
    final boolean web;

    NativeLayoutListener(RMNativeViewStandard nativeView, boolean web) {
        this.nativeView = nativeView;
        this.web = web;
    }

    @Override
    public void onGlobalLayout() {
        nativeView.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // cached is stored on the native view, so the load and the notice happen at most once for
        // it.
        if (nativeView.cached) return;
        nativeView.cached = true;
        if (web) {
            ((MraidView) nativeView.view).loadDataWithBaseURL(null, MraidBridge.buildHtml(nativeView.html, MraidBridge.mraidJsUrl), "text/html", "UTF-8", null);
        }
        // Only display is notified; unlike the banner and fullscreen listeners, no impression is
        // reported here.
        nativeView.adController.notifyDisplayed();
    }
}
