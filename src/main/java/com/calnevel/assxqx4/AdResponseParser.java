/*
 * Starts AdActivity with an HTML ad for full-screen display, or reports an INTERNAL error to the
 * handler when "html" is missing or empty.
 */
package com.calnevel.assxqx4;

import android.content.Context;

import com.adsdk.core.AdListener.ErrorType;

import org.json.JSONObject;

/** An HTML ad ("html"), shown full screen. */
final class AdResponseParser {
    static void parse(Context context, JSONObject json, AdHandler handler) {
        String html = json.optString("html");
        if (html.isEmpty()) handler.onError(ErrorType.INTERNAL, "Ad without html");
        else AdActivity.start(context, AdActivity.EXTRA_HTML, html, null, handler);
    }
}
