/*
 * Holds a read-only copy of a NativeAd model's display fields for publishers who render the ad
 * themselves. It also keeps the placement and fetch ids that are sent when the publisher reports
 * clicks and impressions back. Each report also notifies the publisher listener when one is set.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;
import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.NativeAd;
import rm.com.android.sdk.banner.click.ClickHandler;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.TimingTracker;

public class RMNativeAdObject {

    private RmListener.Get publisherListener;
    /**
     * The message passed to onRmAdFailed when the constructor gets a null model.
     */
    private final String MODEL_NULL = "Couldn't retrieve Native Ad model from storage";

    private final String callToAction;
    private final String clickHandler;
    private final String description;
    /**
     * Taken from the model's name and sent as the ad identifier in click and impression reports.
     */
    private final String fetchId;
    private final String iconImageUrl;
    private final String mainImageUrl;
    private final String market;
    private final String title;
    private final double price;
    private final int ratingUsers;
    private final double ratingStars;
    private final String placementId;

    public RMNativeAdObject(NativeAd model, String placementId, RmListener.Get publisherListener) {
        // A null model still yields an object: the publisher hears onRmAdFailed, the numeric
        // fields become -1 and every string field becomes null, so callers can detect it by those
        // values.
        if (model == null) {
            if (publisherListener != null) {
                publisherListener.onRmAdFailed(MODEL_NULL);
            }
            ratingUsers = -1;
            price = -1d;
            ratingStars = -1d;

            callToAction = description = fetchId = iconImageUrl = mainImageUrl = market = title = clickHandler = null;
        } else {
            this.ratingUsers = model.getRatingUsers();
            this.price = model.getPrice();
            this.ratingStars = model.getRatingStars();

            this.callToAction = model.getCallToAction();
            this.description = model.getDescription();
            this.fetchId = model.getName();
            this.iconImageUrl = model.getIconImageUrl();
            this.mainImageUrl = model.getMainImageUrl();
            this.market = model.getMarket();
            this.title = model.getTitle();
            this.clickHandler = model.getClickHandler();
        }
        // The listener and placement id are kept in both branches, so an object built on a null
        // model still sends reports, with a null fetch id.
        this.publisherListener = publisherListener;
        this.placementId = placementId;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getMarket() {
        return market;
    }

    public double getPrice() {
        return price;
    }

    public double getRatingStars() {
        return ratingStars;
    }

    public int getRatingUsers() {
        return ratingUsers;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sends the click through a ClickHandler built with the model's click handler value, then
     * calls onRmAdClicked.
     */
    public void reportClick(Activity activity) {
        new ClickHandler(activity, clickHandler).click(Rm.AdUnit.NATIVE, placementId, fetchId);
        if (publisherListener != null) {
            publisherListener.onRmAdClicked();
        }
    }

    /**
     * Records the T5 and T6 timings with two separate clock reads, reports an IMPRESSION event for
     * this placement and fetch id, then calls onRmAdDisplayed.
     */
    public void reportImpression(Context context) {
        TimingTracker.recordTiming(Rm.AdUnit.NATIVE, placementId, CacheTier.T5, System.currentTimeMillis());
        TimingTracker.recordTiming(Rm.AdUnit.NATIVE, placementId, CacheTier.T6, System.currentTimeMillis());
        new AdEventReporter().report(context, Rm.AdUnit.NATIVE, placementId, fetchId, AdEvent.IMPRESSION);
        if (publisherListener != null) {
            publisherListener.onRmAdDisplayed();
        }
    }
}
