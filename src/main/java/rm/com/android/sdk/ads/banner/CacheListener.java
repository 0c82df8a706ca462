/*
 * Receives the cache result of a banner reload. Success shows the new ad through displayAd with
 * true, and failure reports a fixed message.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.RmListener;

/** A banner reload: shows the newly cached ad. */
class CacheListener implements RmListener.Cache {

    final BannerAdLoader loader;
    final RMBannerView banner;

    CacheListener(BannerAdLoader loader, RMBannerView banner) {
        this.loader = loader;
        this.banner = banner;
    }

    @Override
    public void onRmAdReceived() {
        loader.displayAd(banner, true);
    }

    @Override
    public void onRmAdNotReceived(String message) {
        // The message from the cache is dropped, so callers always see this same text.
        loader.notifyFailed("Failed to reload RMBanner after click");
    }
}
