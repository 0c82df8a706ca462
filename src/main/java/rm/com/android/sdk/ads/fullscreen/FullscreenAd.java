/*
 * Loads the cached interstitial image or HTML creative for a placement, feeds it to a
 * FullscreenView, and relays that view's events back to the host. createView must run first,
 * because it stores the view and the model that onClicked, onImpression and onAdClick read. HTML
 * models are rendered as web content, and models with both portrait and landscape URLs are
 * rendered as images. Outcomes reach the optional RmListener.Show as failed, displayed, clicked or
 * dismissed, and clicks and impressions are also reported through AdEventReporter.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.ad.model.ImageAd;
import rm.com.android.sdk.banner.click.ClickHandler;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;

public class FullscreenAd extends BaseAd {


    private final String webViewErrorMessage = "Error while opening Fullscreen Ad on Webview";
    private final String modelErrorMessage = "Couldn't retrieve Fullscreen Model";
    private final String noCreativeMessage = "No Fullscreen creative found";
    private final String imageErrorMessage = "Couldn't find Fullscreen image";
    private final String reloadErrorMessage = "Failed to reload Fullscreen after click";

    private String placementId;
    private Activity activity;

    private RmListener.Show listener;
    private FullscreenView view;
    private ImageAd model;


    public FullscreenAd(Activity activity, String placementId, RmListener.Show listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * The listener is optional, so every host callback is guarded against null.
     */
    private void notifyFailed(String message) {
        if (listener != null) {
            listener.onRmAdFailed(message);
        }
    }

    /**
     * Returns true after reporting a failure so the caller can stop; a null model takes precedence
     * over a model that has no creative.
     */
    private boolean handleMissingModel() {
        String message;
        if (model == null) {
            message = modelErrorMessage;
        } else if (hasNoCreative()) {
            message = noCreativeMessage;
        } else {
            return false;
        }

        notifyFailed(message);
        return true;
    }

    /**
     * A creative counts as present if any one of portrait URL, landscape URL or HTML is set.
     */
    private boolean hasNoCreative() {
        return model.getPortraitUrl() == null && model.getLandscapeUrl() == null && model.getHtml() == null;
    }

    public RelativeLayout createView(FullscreenView view) {
        this.view = view;

        // When nothing is cached for this placement, the host is told it failed and no view is
        // returned.
        model = (ImageAd) getCachedModel(Rm.AdUnit.INTERSTITIAL, placementId);
        if (model == null) {
            if (listener != null) {
                listener.onRmAdFailed("");
            }
            return null;
        }


        // HTML takes priority over image URLs when both are present.
        if (model.getHtml() != null) {
            String closeUrl  = model.getCloseButtonUrl();
            Bitmap closeBitmap = loadBitmap(activity, closeUrl);
            // If the close image can't be loaded from its URL, the built-in Base64 close image
            // from DisplayUtil is decoded instead, so the web ad still gets a close button.
            if (closeBitmap == null) {
                byte[] closeByteArray = Base64.decode(DisplayUtil.closeButtonImage , Base64.DEFAULT);
                closeBitmap = BitmapFactory.decodeByteArray(closeByteArray,0,closeByteArray.length);
            }
            return view.createWebContent(model.getHtml(), placementId, closeBitmap, false);
        } else if (model.getLandscapeUrl() != null && model.getPortraitUrl() != null) {
            String portraitLink = model.getPortraitUrl();
            String landscapeLink = model.getLandscapeUrl();
            String closeButtonLink = model.getCloseButtonUrl();

            if (handleMissingModel()) {
                return null;
            }

            if (portraitLink != null && landscapeLink != null) {
                Bitmap portrait = loadBitmap(activity, portraitLink);
                Bitmap landscape = loadBitmap(activity, landscapeLink);
                Bitmap closeButton = loadBitmap(activity, closeButtonLink);

                // Both orientation bitmaps must load; only the close button may fall back to the
                // built-in image, as in the HTML branch.
                if (portrait != null && landscape != null) {
                    if (closeButton == null) {
                        byte[] closeByteArray = Base64.decode(DisplayUtil.closeButtonImage , Base64.DEFAULT);
                        closeButton = BitmapFactory.decodeByteArray(closeByteArray,0,closeByteArray.length);
                    }
                    return view.setImages(portrait, landscape, closeButton);
                }
            }

            // Reached when either orientation bitmap fails to load.
            notifyFailed(imageErrorMessage);
        }

        return null;
    }

    /**
     * Tells the host first, then finishes the screen only when the ad runs inside an
     * RmInterstitial activity.
     */
    public void onDismiss() {
        if (listener != null) {
            listener.onRmAdDismissed();
        }
        if (activity instanceof RmInterstitial) {
            activity.finish();
        }
    }

    /**
     * The code, description and URL are not forwarded; the host receives a fixed message.
     */
    public void onWebViewError(int code, String description, String url) {
        notifyFailed(webViewErrorMessage);
    }

    /**
     * Reports a CLICK event, notifies the host, then hands the URL to ClickHandler with a
     * ClickCloseListener on this ad; it reads model, so createView must already have set it.
     */
    public void onClicked(String url) {

        AdEventReporter adEventReporter = new AdEventReporter();
        adEventReporter.report(activity, Rm.AdUnit.INTERSTITIAL, placementId, model.getCampaignId(), AdEvent.CLICK);
        if (listener != null) {
            listener.onRmAdClicked();
        }
        new ClickHandler(activity, model.getClickHandler()).handleClickWithListener(activity, url, placementId, new ClickCloseListener(this), Rm.AdUnit.INTERSTITIAL, model.getCampaignId());

    }

    public void onImpression() {
        // Both timing tiers are stamped with the current time before the impression event is
        // reported.
        TimingTracker.recordTiming(Rm.AdUnit.INTERSTITIAL, placementId, CacheTier.T5, System.currentTimeMillis());
        TimingTracker.recordTiming(Rm.AdUnit.INTERSTITIAL, placementId, CacheTier.T6, System.currentTimeMillis());
        AdEventReporter adEventReporter = new AdEventReporter();
        adEventReporter.report(activity, Rm.AdUnit.INTERSTITIAL, placementId, model.getCampaignId(), AdEvent.IMPRESSION);
    }

    public void onDisplayed() {
        if (listener != null) {
            listener.onRmAdDisplayed();
        }
    }

    /**
     * Unlike onClicked, no URL is passed: ClickHandler tracks and opens the model's own click
     * target and is given a ReloadOnClickListener on this ad.
     */
    public void onAdClick() {
        new ClickHandler(activity, model.getClickHandler()).trackAndOpen(Rm.AdUnit.INTERSTITIAL, placementId, model.getCampaignId(), new ReloadOnClickListener(this));
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }
}
