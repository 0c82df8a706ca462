/*
 * Turns a Link ad response into a cached ad. It parses the body as JSON, applies the server's
 * settings block, builds a ClickAd from the ad block and stores it under the ad id. It then
 * reports AD_RECEIVED in the background.
 */
package rm.com.android.sdk.ad.imagecache.link;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.ad.model.ClickAd;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.network.AdCache;

/** Stores a fetched Link ad. */
public class LinkResponseParser {

    private final Context context;

    public LinkResponseParser(Context context) {
        this.context = context;
    }

    /**
     * The listener is not called here. A body that isn't a JSON object becomes an AdSdkException,
     * and building the ClickAd can fail too.
     */
    public void parse(String response, String adId, RmListener.Cache listener) throws AdSdkException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            throw new AdSdkException("Error parsing response body into JSONObject");
        }
        // Settings are applied before the ad is built, so they take effect even if the ad part
        // then fails.
        Settings.update(JsonUtils.getJsonObject(json, "settings"));
        ClickAd ad = new ClickAd(JsonUtils.getJsonObject(json, "ad"), adId);
        AdCache.getInstance().putLink(adId, ad);
        // ad.getName() fills the reporter's fetchId parameter. The report starts its own thread,
        // so parse returns without waiting for it.
        new AdEventReporter().report(context, Rm.AdUnit.LINK, adId, ad.getName(), AdEvent.AD_RECEIVED);
    }
}
