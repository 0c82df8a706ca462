/*
 * Builds one HTML page from the "ads" array and opens it full screen in AdActivity. Each entry
 * becomes a paragraph whose link holds a 48px-wide image and the title. A missing or empty array
 * is reported as an INTERNAL error, and nothing is opened.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.core.AdListener.ErrorType;

import org.json.JSONArray;
import org.json.JSONObject;

/** A list of ads ("ads": title, image, url each), shown full screen as a wall of links. */
final class CustomAdParser {
    static void parse(Context context, JSONObject json, AdHandler handler) {
        JSONArray ads = json.optJSONArray("ads");
        if (ads == null || ads.length() == 0) {
            handler.onError(ErrorType.INTERNAL, "Ad without ads");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            // Each value is HTML-escaped before it goes into the markup, so quotes or angle
            // brackets in a URL or title stay inside their attribute or text.
            html.append("<p><a href=\"").append(TextUtils.htmlEncode(ad.optString("url"))).append("\"><img width=\"48\" src=\"")
                    .append(TextUtils.htmlEncode(ad.optString("image"))).append("\"> ")
                    .append(TextUtils.htmlEncode(ad.optString("title"))).append("</a></p>");
        }
        AdActivity.start(context, AdActivity.EXTRA_HTML, html.append("</body></html>").toString(), null, handler);
    }
}
