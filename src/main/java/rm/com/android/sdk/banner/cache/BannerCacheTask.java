/*
 * Turns a raw server response into a stored Banner ad. The body is parsed as JSON, the server
 * switches in its "settings" object are applied, and its "ad" object becomes a BannerAd for adId.
 * The ad is rejected when it has neither image nor HTML. Otherwise its image, if any, is
 * downloaded, the ad is put in AdCache under adId, and an AD_RECEIVED event is reported. Every
 * failure reaches the caller as an AdSdkException, and nothing is cached in that case.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.ad.model.BannerAd;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.network.AdCache;

/** Stores a fetched Banner ad, with its image downloaded. */
public class BannerCacheTask {

    private final Context context;

    public BannerCacheTask(Context context) {
        this.context = context;
    }

    public void cache(String response, String adId, RmListener.Cache listener) throws AdSdkException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            throw new AdSdkException("Error parsing response body into JSONObject");
        }
        // Applied before the ad is checked, so the server's switches take effect even when this
        // response is then rejected.
        Settings.update(JsonUtils.getJsonObject(json, "settings"));
        BannerAd ad = new BannerAd(JsonUtils.getJsonObject(json, "ad"), adId);
        // An ad with only HTML and no image URL is still accepted; only one with neither is
        // refused.
        if (ad.getImageUrl() == null && ad.getHtml() == null) {
            throw new AdSdkException("No image or html was received");
        }
        if (ad.getImageUrl() != null) {
            new ImageDownloader(context).downloadImage(ad.getImageUrl());
        }
        // Cached before the report is sent, so the ad is already available by the time AD_RECEIVED
        // goes out.
        AdCache.getInstance().putBanner(adId, ad);
        new AdEventReporter().report(context, Rm.AdUnit.BANNER, adId, ad.getCampaignId(), AdEvent.AD_RECEIVED);
    }
}
