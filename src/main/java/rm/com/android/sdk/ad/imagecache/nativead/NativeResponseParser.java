/*
 * Parses a native fetch response and applies its settings. It stores the NativeAd in the backup or
 * default slot of AdCache according to the ad's keys, then reports AD_RECEIVED.
 */
package rm.com.android.sdk.ad.imagecache.nativead;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;
import rm.com.android.sdk.ad.model.NativeAd;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.exception.AdSdkException;

/**
 * {@link NativeResponseParser} handles the Native response parsing and caching.
 */
public class NativeResponseParser {

    private Context context;

    private final String
        //  log messages
        parseErrorMessage = "Error parsing response body into JSONObject",
        nullResponseMessage = "Native fetch response cannot be null",
        noMediaMessage = "No image or html was received";

    public NativeResponseParser(Context context){
        this.context = context;
    }

    private NativeAd parseNativeAd(JSONObject response, String adId) throws AdSdkException {
        JSONObject
            adData = JsonUtils.getJsonObject(response, "ad"),
            settingsData = JsonUtils.getJsonObject(response, "settings");

        // store updated settings
        Settings.update(settingsData);

        NativeAd nativeAd = new NativeAd(adData, adId);

        // "html" takes priority over "title". An ad with neither key is stored nowhere, yet it is
        // still returned and reported as received, so NativeCacher then reports a failure.
        if (adData.has("html")) { // native backup

            AdCache.getInstance().putNativeBackup(adId, nativeAd);

        } else if (adData.has("title")){    // default format

            AdCache.getInstance().putNative(adId, nativeAd);
        }

        return nativeAd;
    }

    /**
     * Manages response parsing for fetched Native ad
     */
    public void parse(String response, String adId, final RmListener.Cache listener) throws AdSdkException {
        JSONObject jResponse;

        try {
            // A malformed body is sent as an error report and rethrown as AdSdkException, which
            // NativeCacher uses as the failure message.
            jResponse = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();

            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.NATIVE).setLocation("createAndStoreModel4").setKey(adId).build().report();

            throw new AdSdkException(parseErrorMessage);
        }

        // AdSdkException from parseNativeAd propagates unchanged, and the received event is
        // reported only after parseNativeAd returns.
        NativeAd nativeAd = parseNativeAd(jResponse, adId);

        new AdEventReporter().report(context, Rm.AdUnit.NATIVE, adId, nativeAd.getFormat(), AdEvent.AD_RECEIVED);
    }
}
