/*
 * Drops the banner's current ad view and, when reload is true, fetches a new model for the same
 * banner.
 */
package rm.com.android.sdk.ads.banner;

class ClearAdRunnable implements Runnable {

    final RMBannerView banner;
    final boolean reload;

    ClearAdRunnable(RMBannerView banner, boolean reload) {
        this.banner = banner;
        this.reload = reload;
    }

    @Override
    public void run() {
        banner.adView = null;
        if (reload) banner.adLoader.fetchModel(banner);
    }
}
