/*
 * Gets a VAST ad on a background thread and decides whether to cache it or show it. requestAd()
 * sends the supported features to the VAST endpoint. A network error goes to the handler;
 * otherwise parseAd() runs on that request thread. parseAd() unwraps JSON when needed and requires
 * a media URL from XmlParser. It then either stores the XML and URL through AdBase and reports a
 * cached video, or clears the stored video and starts AdActivity.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import com.adsdk.core.AdConfig.AdType;
import com.adsdk.core.AdListener.ErrorType;
import com.adsdk.core.Url.UrlKey;
import com.adsdk.vpaid.XmlParser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/** Fetches a VAST ad, reads it, and caches it (the pair VAST and media URL) or shows it in AdActivity. */
final class VastHandler {
    private final Context context;
    private final AdBase base;
    private final AdHandler handler;

    VastHandler(Context context, AdBase base, AdHandler handler) {
        this.context = context;
        this.base = base;
        this.handler = handler;
    }

    void requestAd() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("supports", SdkUtils.getSupportedFeatures(context));
        new Thread(new HttpRequest(context, new ResponseCallback<String>() {
            @Override
            public void request() {
            }

            @Override
            public void onResponse(boolean isError, String result) {
                if (isError) handler.onError(ErrorType.NETWORK, result);
                else parseAd(result, true);
            }
        }, params, Url.getUrl(UrlKey.vast, ""), 0L, false), "Vast").start();
    }

    /** The payload is VAST XML, or JSON with the VAST XML in one of its values; cache decides when caching is on. */
    void parseAd(String payload, boolean cache) {
        try {
            String xml = payload.trim();
            // Only a payload that starts with '{' is read as JSON; plain XML passes through
            // unchanged.
            if (xml.startsWith("{")) {
                JSONObject json = new JSONObject(xml);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String value = json.optString(keys.next());
                    // Any value containing "<VAST" is taken, and a later key in iteration order
                    // wins if several match; with no match, the JSON text itself reaches
                    // XmlParser.
                    if (value.contains("<VAST")) xml = value;
                }
            }
            XmlParser vast = new XmlParser(xml);
            if (vast.mediaUrl == null || vast.mediaUrl.isEmpty()) {
                handler.onError(ErrorType.INTERNAL, "No media file in the VAST answer");
                return;
            }
            // Caching needs both the caller's cache flag and the global setting; requestAd()
            // always passes true.
            if (cache && AdConfig.isCachingEnabled()) {
                base.saveVideoJson(xml, vast.mediaUrl);
                handler.onAdCached(AdType.video);
            } else {
                showAd(xml, vast.mediaUrl);
            }
        } catch (Exception e) {
            // Logged with its stack trace and reported as INTERNAL with the exception message.
            AdLogger.error("VAST error", e);
            handler.onError(ErrorType.INTERNAL, "Bad VAST answer: " + e.getMessage());
        }
    }

    void showAd(String vast, String mediaUrl) {
        // The stored video is removed before AdActivity starts.
        base.deleteVideoJson();
        AdActivity.start(context, AdActivity.EXTRA_VAST, vast, mediaUrl, handler);
    }
}
