/*
 * Runs in the background: it checks that AdActivity and BrowserActivity are declared, then calls
 * the validation endpoint synchronously on the same thread. The first failure found is kept in
 * reason. On the main thread a failure goes to the handler as an INTEGRATION error, and then the
 * callback gets the result.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.ComponentName;
import android.os.AsyncTask;

import com.adsdk.core.AdListener.ErrorType;
import com.adsdk.core.Url.UrlKey;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Checks the integration: the SDK's activities must be declared, and the ad server must accept this app. Only an
 * answer with "valid": true passes; the reason of a failure goes to the listener.
 */
final class ValidationTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final ResponseCallback<Boolean> callback;
    private final AdHandler handler;
    private String reason;

    ValidationTask(Activity activity, ResponseCallback<Boolean> callback, AdHandler handler) {
        this.activity = activity;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        try {
            for (Class<?> c : new Class<?>[] {AdActivity.class, BrowserActivity.class}) {
                // getActivityInfo throws for an undeclared activity, so the first missing one ends
                // the check.
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, c), 0);
            }
        } catch (Exception e) {
            reason = "Activity not declared in the manifest: " + e.getMessage();
            return false;
        }
        // Slot 0 holds a successful body and slot 1 an error text; run() is called directly, so
        // the slot is filled before the next line reads it.
        final String[] answer = new String[2];
        new HttpRequest(activity, new ResponseCallback<String>() {
            @Override
            public void request() {
            }

            @Override
            public void onResponse(boolean isError, String result) {
                answer[isError ? 1 : 0] = result;
            }
        }, new HashMap<String, Object>(), Url.getUrl(UrlKey.validate, ""), 0L, false).run();
        try {
            // No body means the request failed; an answer without "valid": true fails with its
            // "msg", or with a default text.
            if (answer[0] == null) reason = "Validation failed: " + answer[1];
            else if (!new JSONObject(answer[0]).optBoolean("valid")) reason = new JSONObject(answer[0]).optString("msg", "Invalid integration");
        } catch (Exception e) {
            reason = "Validation failed: " + e.getMessage();
        }
        // Only a null reason passes: {"valid": true} gives true, and {"valid": false} without
        // "msg" gives false with reason "Invalid integration".
        return reason == null;
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        if (!valid) handler.onError(ErrorType.INTEGRATION, reason);
        // isError is the inverse of valid, so a failure reaches both the handler and the callback.
        callback.onResponse(!valid, valid);
    }
}
