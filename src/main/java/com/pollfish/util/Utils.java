/*
 * Shared helpers: int values in the SDK's private preferences, HTTP calls through one OkHttp
 * client, and the JSON body for device registration. They also parse a register reply into a
 * survey with its asset downloads, and post delayed work to the main thread.
 */
package com.pollfish.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.classes.DeviceSession;
import com.pollfish.classes.SurveyData;
import com.pollfish.classes.SurveyModel;
import com.pollfish.interfaces.callbacks.CacheCallback;
import com.pollfish.interfaces.callbacks.SurveyCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * One client serves all calls; request derives a copy per call, and the copies share its
     * connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static int getIntPreference(Context context, String key) {
        // This is the same preferences file ConfigFetchTask uses for the device id; an unset key
        // reads as 0.
        return context.getSharedPreferences("pollfish_prefs", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setIntPreference(Context context, String key, int value) {
        context.getSharedPreferences("pollfish_prefs", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /** GET, or POST of the JSON when there is one. */
    public static Response request(String url, JSONObject json, int timeoutMs) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (json != null)
            request.post(RequestBody.create(MediaType.get("application/json"), json.toString()));
        // callTimeout bounds the whole call, and the caller must close the returned Response.
        return client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build().newCall(request.build()).execute();
    }

    public static JSONObject buildDeviceParams(DeviceSession session) {
        try {
            Context context = session.getActivity();
            return new JSONObject().put("api_key", session.getApiKey()).put("device_id", session.getDeviceId())
                    .put("tracking_limited", session.isTrackingLimited()).put("position", session.getPosition())
                    .put("force_landing", session.isForceLanding()).put("app_package", context.getPackageName())
                    .put("locale", context.getResources().getConfiguration().locale.toString());
        } catch (JSONException e) {
            // A JSON error yields null instead of partial params.
            return null;
        }
    }

    /** Reads a register reply into a survey, queues the downloads of its assets and hands the survey on. */
    public static SurveyModel parseSurvey(String body, DeviceSession session, SurveyCallback surveyCallback,
                                          CacheCallback cacheCallback, Activity activity, boolean hasSurvey) {
        SurveyModel model = null;
        try {
            JSONObject json = new JSONObject(body);
            model = new SurveyModel(json.getString("content"), json.optInt("survey_price"),
                    json.optBoolean("short_survey"), json.optInt("width_percentage", 100),
                    json.optInt("height_percentage", 100), json.optString("background_color", "#55000000"));
            JSONArray assets = json.optJSONArray("assets");
            int count = assets == null ? 0 : assets.length();
            // Counted before any download is queued, so each SurveyDownloadTask decrement has a
            // matching increment; for example, three assets add 3, and three finished downloads
            // bring the count back to 0.
            cacheCallback.addPending(count);
            for (int i = 0; i < count; i++) {
                JSONObject asset = assets.getJSONObject(i);
                cacheCallback.downloadAsset(new SurveyData(asset.getString("name"), asset.getString("url")));
            }
            cacheCallback.setReady();
        } catch (JSONException e) {
            // If the content field is missing or the JSON is bad, the callback still runs, with
            // null.
            model = null;
        }
        surveyCallback.onSurveyParsed(model);
        return model;
    }

    public static void runOnUiThread(Activity activity, Runnable runnable, int delayMs) {
        // Posts to the main looper, so it works from any thread; a delayMs of 0 runs the task on
        // the next turn of the loop.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
