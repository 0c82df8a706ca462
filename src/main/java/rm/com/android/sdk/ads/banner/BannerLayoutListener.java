/*
 * Waits for the banner's first global layout, then unregisters itself so the work happens once.
 * For web banners it loads the HTML, wrapped with the MRAID script, into the MRAID view. It then
 * marks the banner visible and reports an impression, then display.
 */
package rm.com.android.sdk.ads.banner;

import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.mraid.MraidBridge;
import rm.com.android.sdk.ads.mraid.MraidView;

/** Once the banner is laid out: loads its HTML (web banners), then reports it shown. */
class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final RMBannerView banner;
    final boolean web;

    BannerLayoutListener(RMBannerView banner, boolean web) {
        this.banner = banner;
        this.web = web;
    }

    @Override
    public void onGlobalLayout() {
        // If ClearAdRunnable has already dropped the ad view, the method returns without
        // unregistering or reporting.
        if (banner.adView == null) return;
        // Removed before the work, so later layouts neither reload the HTML nor report a second
        // impression.
        banner.adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (web) {
            ((MraidView) banner.adView).loadDataWithBaseURL(null, MraidBridge.buildHtml(banner.html, MraidBridge.mraidJsUrl), "text/html", "UTF-8", null);
        }
        // The impression is reported before display is notified.
        banner.visible = true;
        banner.adLoader.reportImpression();
        banner.adLoader.notifyDisplayed();
    }
}
