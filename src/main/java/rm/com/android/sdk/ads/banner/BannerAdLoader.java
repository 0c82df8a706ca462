/*
 * Loads the cached banner model for one ad unit and hands its creative to an RMBannerView. It
 * reports impressions, clicks and failures to an optional RmListener.Get. fetchModel asks
 * AdManager to cache the ad, passing a CacheListener that carries this loader and the banner.
 * displayAd then reads the cached model and shows either its image or its HTML. Only displayAd
 * sets the model field, so reportImpression, handleClick and onBannerClicked need a successful
 * display first.
 */
package rm.com.android.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.BannerAd;
import rm.com.android.sdk.banner.click.ClickHandler;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdManager;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.TimingTracker;

public class BannerAdLoader extends BaseAd {

    private Activity activity;
    private RmListener.Get listener;
    /**
     * Null until displayAd runs, and replaced on every call to displayAd.
     */
    private BannerAd model;
    private String adUnitId;
    private RMBannerView bannerView;
    private final String modelError = "Couldn't retrieve Banner Model";
    private final String noCreativeError = "No Banner creative found";
    private final String imageError = "Couldn't find Banner image";
    private final String webViewError = "Error while opening Banner Ad on Webview";
    private final String reloadError = "Failed to reload RMBanner after click";


    public BannerAdLoader(Activity activity, String adUnitId, RmListener.Get listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    final void notifyFailed(String error) {
        if (listener != null) {
            listener.onRmAdFailed(error);
        }
    }

    /**
     * Returns true after notifying the listener when there is nothing to show. A null model gives
     * modelError, and a model whose image URL and HTML are both null gives noCreativeError. The
     * model is checked first, so hasNoCreative never sees null.
     */
    private boolean failIfUnavailable() {
        String error = null;
        if (model == null) error = modelError;
        else if (hasNoCreative()) error = noCreativeError;

        if (error == null) return false;

        notifyFailed(error);
        return true;
    }

    private boolean hasNoCreative() {
        return model.getImageUrl() == null && model.getHtml() == null;
    }

    /**
     * Records the T5 and T6 timing tiers, each with its own clock read, and then reports an
     * IMPRESSION event with the model's campaign id.
     */
    public void reportImpression() {
        TimingTracker.recordTiming(Rm.AdUnit.BANNER, adUnitId, CacheTier.T5, System.currentTimeMillis());
        TimingTracker.recordTiming(Rm.AdUnit.BANNER, adUnitId, CacheTier.T6, System.currentTimeMillis());
        new AdEventReporter().report(activity, Rm.AdUnit.BANNER, adUnitId, model.getCampaignId(), AdEvent.IMPRESSION);
    }

    /**
     * The WebView's code, description and URL are dropped, and the listener only gets the fixed
     * webViewError text.
     */
    public void reportLoadError(int errorCode, String description, String url) {
        notifyFailed(webViewError);
    }

    /**
     * Reports CLICK and tells the listener before ClickHandler opens the URL, so both happen even
     * if opening later fails.
     */
    public void handleClick(String url) {
        new AdEventReporter().report(activity, Rm.AdUnit.BANNER, adUnitId, model.getCampaignId(), AdEvent.CLICK);
        if (listener != null)
            listener.onRmAdClicked();

        new ClickHandler(activity, model.getClickHandler()).handleClickWithListener(activity,
                url, adUnitId, new ClickOpenListener(this), Rm.AdUnit.BANNER, model.getCampaignId());
    }

    public void fetchModel(RMBannerView banner) {
        AdManager.getInstance().cacheAd(Rm.AdUnit.BANNER, adUnitId, new CacheListener(this, banner));
    }

    /**
     * The image wins: when a model has both an image URL and HTML, only the image is shown. A
     * bitmap that fails to load fails the whole display rather than falling back to the HTML.
     */
    public void displayAd(RMBannerView banner, final boolean addReloader) {
        this.bannerView = banner;

        model = (BannerAd) getCachedModel(Rm.AdUnit.BANNER, adUnitId);

        if (failIfUnavailable()) return;

        if (model.getImageUrl() != null) {
            Bitmap bmp = loadBitmap(activity, model.getImageUrl());
            if (bmp != null) {
                bannerView.showImageAd(bmp, addReloader);
            } else {
                notifyFailed(imageError);
                return;
            }
        } else if (model.getHtml() != null) {
            bannerView.loadWebAd(model.getHtml(), adUnitId, addReloader);
        }
    }

    public void notifyDisplayed() {
        if (listener != null) listener.onRmAdDisplayed();
    }

    public void closeActivity() {
        if (activity instanceof RmInterstitial)
            activity.finish();
    }

    /**
     * Unlike handleClick, no CLICK event is reported here, and the listener is notified after
     * ClickHandler has been started.
     */
    public void onBannerClicked() {
        new ClickHandler(activity, model.getClickHandler())
                .trackAndOpen(Rm.AdUnit.BANNER, adUnitId, model.getCampaignId(), new BannerOpenListener(this));
        if (listener != null)
            listener.onRmAdClicked();
    }
}
