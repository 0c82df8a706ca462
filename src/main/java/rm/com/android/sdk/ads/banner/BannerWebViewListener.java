/*
 * Forwards MRAID WebView callbacks for one banner to its RMBannerView. A close releases the
 * banner. An error is passed to the banner's loader and also sent as an ErrorReport carrying the
 * code and URL. A navigation is replayed as a click.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.MraidView;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.core.ErrorReport;

class BannerWebViewListener implements MraidView.MraidListener {

    final String adUnitId;
    final RMBannerView bannerView;

    BannerWebViewListener(RMBannerView bannerView, String adUnitId) {
        this.bannerView = bannerView;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onClose() {
        bannerView.release();
    }

    @Override
    public void onError(Integer code, String description, String url) {
        bannerView.adLoader.reportLoadError(code, description, url);
        new ErrorReport.Builder(new Exception())
                .setLocation("onrmWebViewFailed : " + code)
                .setAdUnit(Rm.AdUnit.BANNER)
                .setUrl(url)
                .build()
                .report();
    }

    @Override
    public void onNavigate(String url, boolean isClickUrl, boolean addReloader) {
        // The T7 timing is recorded before either listener runs.
        TimingTracker.recordTiming(Rm.AdUnit.BANNER, adUnitId, CacheTier.T7, System.currentTimeMillis());

        // Click URLs run the reload listener and other URLs run the URL-opening listener. The
        // chosen listener is called directly with a null view, not from a real tap.
        View.OnClickListener listener = isClickUrl ? bannerView.createReloadListener(addReloader) : bannerView.createClickListener(url);
        listener.onClick(null);
    }
}
