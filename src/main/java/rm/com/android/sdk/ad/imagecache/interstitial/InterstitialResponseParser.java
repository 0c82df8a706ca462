/*
 * Turns a fullscreen fetch response into a cached VideoAd or ImageAd, downloading the assets it
 * names first. parse builds the JSON object, and dispatchAd picks the video path when the ad
 * object has a "video" key and the image path otherwise. Each path updates Settings from the
 * response's "settings" object, downloads every non-empty asset URL, stores the model in AdCache
 * under adId, and only then reports AD_RECEIVED. JSON errors leave as an AdSdkException carrying
 * the parse error message.
 */
package rm.com.android.sdk.ad.imagecache.interstitial;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.ad.model.ImageAd;
import rm.com.android.sdk.ad.model.VideoAd;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.exception.AdSdkException;

/**
 * {@link InterstitialResponseParser} handles the Fullscreen response parsing and caching.
 */
public class InterstitialResponseParser {

    /**
     * Passed to every ImageDownloader and to the event reporter.
     */
    private Context context;

    private final String
        //  log messages
        parseErrorMessage = "Error parsing response body into JSONObject",
        nullResponseMessage = "Fullscreen fetch response cannot be null",
        noMediaMessage = "No image or html was received",
        noVideoMessage = "No video or image was received";

    public InterstitialResponseParser(Context context){
        this.context = context;
    }

    /**
     * Reports the received ad event
     */
    private void reportReceived(String adId, String format){
        new AdEventReporter().report(context, Rm.AdUnit.INTERSTITIAL, adId, format, AdEvent.AD_RECEIVED);
    }

    /**
     * Prepare to store the received Fullscreen ad response into AdCache
     */
    private void dispatchAd(JSONObject response, String adId) throws AdSdkException, JSONException {
        // determine ad type
        JSONObject adData = JsonUtils.getJsonObject(response, "ad");

        // Only the presence of the key matters, so an ad whose "video" value is empty still takes
        // the video path.
        if (adData.has("video")){
            parseVideoAd(response, adId);
        } else {
            parseImageAd(response, adId);
        }
    }

    /**
     * Each asset gets its own ImageDownloader and is requested one after another, and an empty or
     * missing URL is skipped. The VideoAd is stored only after every download call has returned.
     */
    private VideoAd parseVideoAd(JSONObject response, String adId) throws AdSdkException {
        JSONObject settingsData = JsonUtils.getJsonObject(response, "settings");
        // Settings are applied before any asset is read, so a failure later in this method still
        // leaves them updated.
        Settings.update(settingsData);

        JSONObject adData = JsonUtils.getJsonObject(response, "ad");

        String
            landscapeUrl = JsonUtils.getString(adData, "imageLandscape"),
            portraitUrl = JsonUtils.getString(adData, "imagePortrait"),
            videoUrl = JsonUtils.getString(adData, "video"),
            replayUrl = JsonUtils.getString(adData, "replayButton"),
            soundOnUrl = JsonUtils.getString(adData, "soundOn"),
            soundOffUrl = JsonUtils.getString(adData, "soundOff"),
            closeUrl = JsonUtils.getString(adData, "closeButton");

        VideoAd videoAd = new VideoAd(adData, adId);

        // download landscape image
        if (!TextUtils.isEmpty(landscapeUrl)){
            ImageDownloader landscapeDownloader = new ImageDownloader(context);
            landscapeDownloader.downloadImage(landscapeUrl);
        }

        // download portrait image
        if (!TextUtils.isEmpty(portraitUrl)){
            ImageDownloader portraitDownloader = new ImageDownloader(context);
            portraitDownloader.downloadImage(portraitUrl);
        }

        // download replay button
        if (!TextUtils.isEmpty(replayUrl)){
            ImageDownloader replayDownloader = new ImageDownloader(context);
            replayDownloader.downloadImage(replayUrl);
        }

        // download sound off icon
        if (!TextUtils.isEmpty(soundOffUrl)){
            ImageDownloader soundOffDownloader = new ImageDownloader(context);
            soundOffDownloader.downloadImage(soundOffUrl);
        }

        // download sound on button
        if (!TextUtils.isEmpty(soundOnUrl)){
            ImageDownloader soundOnDownloader = new ImageDownloader(context);
            soundOnDownloader.downloadImage(soundOnUrl);
        }

        // download close button
        if (!TextUtils.isEmpty(closeUrl)){
            ImageDownloader closeDownloader = new ImageDownloader(context);
            closeDownloader.downloadImage(closeUrl);
        }

        // cache video
        if (!TextUtils.isEmpty(videoUrl)){
            ImageDownloader videoDownloader = new ImageDownloader(context);
            // The video file goes through cacheImage rather than downloadImage, unlike every image
            // asset above.
            videoDownloader.cacheImage(videoUrl);
        }

        // finishCaching in InterstitialCacher checks this slot with hasVideo.
        AdCache.getInstance().putVideo(adId, videoAd);

        reportReceived(adId, videoAd.getFormat());
        return videoAd;
    }

    private ImageAd parseImageAd(JSONObject response, String adId) throws AdSdkException {
        JSONObject settingsData = JsonUtils.getJsonObject(response, "settings");
        JSONObject adData = JsonUtils.getJsonObject(response, "ad");

        Settings.update(settingsData);

        ImageAd imageAd = new ImageAd(adData, adId);

        // Both checks use DisplayUtil.isBlank, and html wins when both are present. For example,
        // an ad with html and a top image downloads only its content URL here, not the top or
        // bottom images.
        boolean htmlAd = !DisplayUtil.isBlank(imageAd.getHtml());
        boolean imageTextAd = !DisplayUtil.isBlank(imageAd.getTopImage());

        if (htmlAd){  // Fullscreen Banner
            // download content
            if (!TextUtils.isEmpty(imageAd.getContentUrl())){
                ImageDownloader networkDownloader = new ImageDownloader(context);
                networkDownloader.downloadImage(imageAd.getContentUrl());
            }

        }else if (imageTextAd){ // Fullscreen Text/Image

            // download top image
            if (!TextUtils.isEmpty(imageAd.getTopImage())){
                ImageDownloader topDownloader = new ImageDownloader(context);
                topDownloader.downloadImage(imageAd.getTopImage());
            }

            // download bottom image
            if (!TextUtils.isEmpty(imageAd.getBottomImage())){
                ImageDownloader bottomDownloader = new ImageDownloader(context);
                bottomDownloader.downloadImage(imageAd.getBottomImage());
            }

            // download content
            if (!TextUtils.isEmpty(imageAd.getContentUrl())){
                ImageDownloader networkDownloader = new ImageDownloader(context);
                networkDownloader.downloadImage(imageAd.getContentUrl());
            }
        }

        // the images FullscreenAd shows
        for (String url : new String[]{imageAd.getPortraitUrl(), imageAd.getLandscapeUrl(), imageAd.getCloseButtonUrl()}) {
            if (!TextUtils.isEmpty(url)) new ImageDownloader(context).downloadImage(url);
        }

        // Stored after all downloads; InterstitialCacher's hasInterstitial check looks here.
        AdCache.getInstance().putInterstitial(adId, imageAd);

        reportReceived(adId, imageAd.getFormat());

        return imageAd;
    }

    /**
     * Manages response parsing for fetched Fullscreen ad
     */
    public void parse(String response, String adId, final RmListener.Cache listener) throws AdSdkException {
        JSONObject jResponse;

        try {
            // A malformed body is sent as an error report with the adId and rethrown as
            // AdSdkException, whose text InterstitialCacher uses as the failure message.
            jResponse = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();

            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.INTERSTITIAL).setLocation("createAndStoreModel2").setKey(adId).build().report();

            throw new AdSdkException(parseErrorMessage);
        }

        try {
            // JSON errors raised while dispatching are rethrown with the same message but, unlike
            // the parse failure above, are not sent as an error report.
            dispatchAd(jResponse, adId);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AdSdkException(parseErrorMessage);
        }
    }
}
