/*
 * Builds an ad request for a unit and placement, posts it to the ad API and returns the raw
 * response body. It records a timestamp just before and just after the HTTP call, so callers such
 * as LinkFetcher share one fetch, timing and error path.
 */
package rm.com.android.sdk.ad.imagecache.nativead;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.network.HttpClient;
import rm.com.android.sdk.request.AdEventRequest;

/** Asks the ad server for an ad of a unit (and native type and size, for native ads). */
public class NativeFetcher {

    /**
     * type, width and height may be null; LinkFetcher passes null for all three. The result is
     * never null, because both failures throw AdSdkException.
     */
    public String fetch(Context context, Rm.Native type, Rm.AdUnit adUnit, String placementId, Integer width, Integer height) throws AdSdkException {
        JSONObject request = AdEventRequest.getInstance().buildRequest(context, type, adUnit, placementId, null, AdEvent.FETCH, width, height);
        if (request == null) {
            throw new AdSdkException("Couldn't build the ad request");
        }
        // T1 and T2 bracket the HTTP call, so their difference is its round trip: 1200 and 1450
        // give 250 ms. T2 is recorded even when the response is null.
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T1, System.currentTimeMillis());
        String response = HttpClient.postApi(request.toString());
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T2, System.currentTimeMillis());
        if (response == null) {
            throw new AdSdkException("No ad was received");
        }
        return response;
    }
}
