/*
 * Receives the downloaded page for an expand-to-URL request. It loads the page into the ad's
 * expanded web view, wrapped by MraidBridge.buildHtml with the MRAID script URL, and sizes that
 * view to the screen size stored on the ad view. It then marks the ad EXPANDED_TO_URL and posts
 * ExpandedViewRunnable to the main thread.
 */
package rm.com.android.sdk.ads.mraid;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.core.Logger;

class ExpandToUrlListener implements ImageDownloader.PageDownloadTask.PageCallback {

    final boolean useCloseButton;
    final MraidView adView;

    ExpandToUrlListener(MraidView adView, boolean useCloseButton) {
        this.adView = adView;
        this.useCloseButton = useCloseButton;
    }

    @Override
    public void onPageLoaded(String data) {
        // Null or empty page data leaves the ad's state and views unchanged.
        if (!TextUtils.isEmpty(data)) {
            adView.expandedView.loadData(MraidBridge.buildHtml(data, MraidBridge.mraidJsUrl), "text/html", null);
            Logger.log("expanding to URLL : " + (int) adView.screenWidth + " x " + (int) adView.screenHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) adView.screenWidth, (int) adView.screenHeight);
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.RIGHT_OF);

            adView.state = MraidView.ViewState.EXPANDED_TO_URL;
            adView.removeView(adView.expandedView);
            adView.expandedView.setLayoutParams(params);
            new Handler(Looper.getMainLooper()).post(new ExpandedViewRunnable(this));

            // Only when neither this request nor the ad asks for a custom close button is
            // closeWebView called on the expanded view.
            if (!useCloseButton && !adView.useCustomClose) {
                adView.closeWebView(adView.expandedView);
            }
        }
    }
}
