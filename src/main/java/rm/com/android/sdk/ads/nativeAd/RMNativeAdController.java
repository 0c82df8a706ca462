/*
 * Controls one native ad placement, and each entry point re-reads the cached NativeAd model for
 * it. A missing model or creative is reported through the publisher listener. Otherwise the model
 * is wrapped in an RMNativeAdObject or its HTML is sent to an attached RMNativeViewStandard. The
 * click methods report the event and notify the publisher, using the model loaded by the last
 * getAdObject or attachView call.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.NativeAd;
import rm.com.android.sdk.banner.click.ClickHandler;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.core.AdEvent;

public class RMNativeAdController extends BaseAd {

    private final String modelMissingMessage = "Native't retrieve Native Model";
    private final String noCreativeMessage = "No Native creative found";
    private final String imageMissingMessage = "Couldn't find Native image";
    private final String openErrorMessage = "Error while opening Native Ad on Webview";
    private final String reloadErrorMessage = "Failed to reload Native after click";
    String placementId;
    private Activity activity;
    private NativeAd nativeModel;
    private RmListener.Get publisherListener;

    public RMNativeAdController(Activity activity, String placementId, RmListener.Get publisherListener) {
        super();
        this.activity = activity;
        this.placementId = placementId;
        this.publisherListener = publisherListener;
    }

    /**
     * Returns true after notifying the publisher when there is nothing to show: first a null
     * model, then a model with neither HTML nor a main image URL. It returns false otherwise,
     * without any callback.
     */
    private boolean handleMissingAd() {
        String msg = null;
        if (nativeModel == null) {
            msg = modelMissingMessage;
        } else if (hasNoCreative()) {
            msg = noCreativeMessage;
        } else {
            return false;
        }
        notifyFailed(msg);
        return true;
    }

    private boolean hasNoCreative() {
        return nativeModel.getHtml() == null && nativeModel.getMainImageUrl() == null;
    }

    private void notifyFailed(String msg) {
        if (publisherListener != null) {
            publisherListener.onRmAdFailed(msg);
        }
    }

    public RMNativeAdObject getAdObject() {
        nativeModel = (NativeAd) getCachedModel(Rm.AdUnit.NATIVE, placementId);
        if (handleMissingAd()) {
            return null;
        }
        return new RMNativeAdObject(nativeModel, placementId, publisherListener);
    }

    private RMNativeViewStandard nativeView;

    public void attachView(RMNativeViewStandard nativeView) {
        this.nativeView = nativeView;
        // The view is stored before the check, so it stays attached even when the model turns out
        // to be missing.
        nativeModel = (NativeAd) getCachedModel(Rm.AdUnit.NATIVE, placementId);
        if (handleMissingAd()) {
            return;
        }
        // A model that has only a main image passes the check but sends nothing to the view.
        if (nativeModel.getHtml() != null) {
            this.nativeView.showAd(nativeModel.getHtml(), placementId, false);
        }
    }

    public void onError(int errorCode, String message, String url) {

    }

    public void notifyDisplayed() {
        if (publisherListener != null) {
            publisherListener.onRmAdDisplayed();
        }
    }

    /**
     * Reports a CLICK event, notifies the publisher, then lets ClickHandler open the given URL;
     * nativeModel must already have been loaded by getAdObject or attachView.
     */
    public void handleClick(String url) {
        new AdEventReporter().report(activity, Rm.AdUnit.NATIVE, placementId, nativeModel.getName(), AdEvent.CLICK);
        if (publisherListener != null) {
            publisherListener.onRmAdClicked();
        }
        new ClickHandler(activity, nativeModel.getClickHandler()).handleClick(activity, url, placementId, Rm.AdUnit.NATIVE, nativeModel.getName());
    }

    /**
     * Unlike handleClick, this takes no URL; it reports through ClickHandler.click before
     * notifying the publisher.
     */
    public void reportClick() {
        new ClickHandler(activity, nativeModel.getClickHandler()).click(Rm.AdUnit.NATIVE, placementId, nativeModel.getName());
        if (publisherListener != null) {
            publisherListener.onRmAdClicked();
        }
    }
}
