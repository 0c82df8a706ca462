/*
 * Opens a landing-page ad's "url" in BrowserActivity, or reports an INTERNAL error when the value
 * is missing or empty. The NEW_TASK flag lets the activity start from a context that is not an
 * activity.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.content.Intent;

import com.adsdk.core.AdListener.ErrorType;

import org.json.JSONObject;

/** A landing-page ad ("url"), opened in the SDK's browser. */
final class JsonAdParser {
    JsonAdParser(Context context, JSONObject json, AdHandler handler) {
        String url = json.optString("url");
        if (url.isEmpty()) handler.onError(ErrorType.INTERNAL, "Ad without url");
        else context.startActivity(new Intent(context, BrowserActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
