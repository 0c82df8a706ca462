/*
 * Raises the stored load queue counter by one and builds a one-entry array of the device's
 * manufacturer, model, OS release and API level. On the UI thread it hands that array to the
 * response callback and then signals readiness.
 */
package com.pollfish.io;

import android.app.Activity;
import android.os.Build;

import com.pollfish.classes.DeviceSession;
import com.pollfish.interfaces.callbacks.ResponseCallback;
import com.pollfish.interfaces.callbacks.SurveyReadyCallback;
import com.pollfish.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Counts the load in the queue, gathers the device facts for /v2/device/info, then asks for a survey. */
public class SurveyLoadTask extends PollfishTask<JSONArray> {
    private final ResponseCallback responseCallback;
    private final SurveyReadyCallback readyCallback;
    private final Activity activity;

    public SurveyLoadTask(DeviceSession session, ResponseCallback responseCallback, SurveyReadyCallback readyCallback,
                          Activity activity) {
        this.responseCallback = responseCallback;
        this.readyCallback = readyCallback;
        this.activity = activity;
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        // An unset counter reads as 0, so the first load stores 1; a register reply in
        // DeviceRequestTask sets it back to 0.
        Utils.setIntPreference(activity, "pollfish_pref_queue", Utils.getIntPreference(activity, "pollfish_pref_queue") + 1);
        try {
            return new JSONArray().put(new JSONObject().put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL)
                    .put("os_version", Build.VERSION.RELEASE).put("sdk_int", Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            // On a JSON error the callback receives null instead of an array.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray info) {
        // The info is delivered before onReady, so whatever onReady starts can already use it.
        responseCallback.onInfoArray(info);
        readyCallback.onReady();
    }
}
