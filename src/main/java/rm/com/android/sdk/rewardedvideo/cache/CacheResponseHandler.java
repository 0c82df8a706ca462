/*
 * Turns a rewarded-video cache response into a stored ad. handleCacheResponse parses the string
 * into JSON and passes it to parseAd. parseAd applies the response's settings globally, builds the
 * ad model and fetches every image asset URL that is present, sending the video URL through
 * cacheImage. It then stores the ad in AdCache under the zone id and reports an AD_RECEIVED event.
 * JSON failures come out as an AdSdkException carrying the one parse-error message.
 */
package rm.com.android.sdk.rewardedvideo.cache;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.RewardedVideoAd;
import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.exception.AdSdkException;

public class CacheResponseHandler {
    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Fullscreen fetch response cannot be null";
    private final String noImageOrHtmlMessage = "No image or html was received";
    private final String noVideoOrImageMessage = "No video or image was received";
    private Context context;

    public CacheResponseHandler(Context context) {
        this.context = context;
    }

    private RewardedVideoAd parseAd(JSONObject responseJSONObject, String zoneId) throws AdSdkException, JSONException {
        // Settings.update runs before the ad fields are read, so the global settings change even
        // if a later step throws.
        JSONObject settingsJSON = JsonUtils.getJsonObject(responseJSONObject, "settings");
        Settings.update(settingsJSON);

        JSONObject adJSON = JsonUtils.getJsonObject(responseJSONObject, "ad");

        String landscape = JsonUtils.getString(adJSON, "imageLandscape");
        String portrait= JsonUtils.getString(adJSON, "imagePortrait");
        String video = JsonUtils.getString(adJSON, "video");
        String replayButton = JsonUtils.getString(adJSON, "replayButton");
        String soundOn = JsonUtils.getString(adJSON, "soundOn");
        String soundOff = JsonUtils.getString(adJSON, "soundOff");
        String closeButton = JsonUtils.getString(adJSON, "closeButton");

        RewardedVideoAd ad = new RewardedVideoAd(adJSON, zoneId);

        // Each asset is fetched only when DisplayUtil.isEmpty rejects its URL, and each fetch uses
        // a new ImageDownloader.
        if (!DisplayUtil.isEmpty(landscape)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadImage(landscape);
        }
        
        if (!DisplayUtil.isEmpty(portrait)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadImage(portrait);
        }
        
        if (!DisplayUtil.isEmpty(replayButton)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadImage(replayButton);
        }
        
        if (!DisplayUtil.isEmpty(soundOff)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadImage(soundOff);
        }
        
        if (!DisplayUtil.isEmpty(soundOn)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadImage(soundOn);
        }
        
        if (!DisplayUtil.isEmpty(closeButton)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadImage(closeButton);
        }
        
        // The video goes through cacheImage instead of downloadImage, unlike the image assets
        // above.
        if (!DisplayUtil.isEmpty(video)) {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.cacheImage(video);
        }

        Log.e("videovideo", ad.toDebugString());
        // RewardedVideoCache decides success by looking in AdCache, so an exception before this
        // line leaves the zone without an ad from this response.
        AdCache.getInstance().putRewardedVideo(zoneId, ad);
        trackAdReceived(zoneId, ad.getCampaignId());

        return ad;
    }

    private void trackAdReceived(String placementId, String campaignId) {
        new AdEventReporter().report(context, Rm.AdUnit.REWARDED_VIDEO, placementId, campaignId, AdEvent.AD_RECEIVED);
    }

    /**
     * Invalid JSON is reported with the zone id and rethrown as AdSdkException. A JSONException
     * inside parseAd is rethrown with the same message but not reported, and an AdSdkException
     * from parseAd passes through unchanged.
     */
    public void handleCacheResponse        (String responseString, String zoneId, final RmListener.Cache listener) throws AdSdkException {
        JSONObject responseJSONObject;
        try {
            responseJSONObject = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setLocation("createAndStoreModel5").setKey(zoneId).build().report();
            throw new AdSdkException(parseErrorMessage);
        }

        try {
            parseAd(responseJSONObject, zoneId);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AdSdkException(parseErrorMessage);
        }

    }
}
