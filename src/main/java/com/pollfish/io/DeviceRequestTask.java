/*
 * Builds a JSON body in the background, either from the caller's params or from the session's key,
 * device id and info array, then adds the tokens and versions and POSTs it. The reply is reduced
 * to a ServerResponse carrying the status code, the body and fields read from it, and
 * onPostExecute passes that to the callback on the UI thread. A register call also resets the load
 * queue counter that SurveyLoadTask raises.
 */
package com.pollfish.io;

import android.app.Activity;

import com.pollfish.classes.DeviceSession;
import com.pollfish.classes.ServerResponse;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.callbacks.ResponseCallback;
import com.pollfish.util.Utils;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * POSTs the device's params (register) or its info array (info) with the tokens to the survey server
 * and hands the reply to the callback on the UI thread.
 */
public class DeviceRequestTask extends PollfishTask<ServerResponse> {
    private final DeviceSession session;
    private final String url;
    private final int appVersion;
    private final String userToken;
    private final JSONObject params;
    private final ResponseCallback callback;
    private final Activity activity;
    private final String timestampToken;
    private final String messageToken;
    private final int versionCode;
    private final UserProperties userProperties;

    public DeviceRequestTask(DeviceSession session, String url, int appVersion, String userToken, JSONObject params,
                             ResponseCallback callback, Activity activity, boolean retry, String surveyId, String event,
                             String timestampToken, String messageToken, int versionCode, UserProperties userProperties) {
        this.session = session;
        this.url = url;
        this.appVersion = appVersion;
        this.userToken = userToken;
        this.params = params;
        this.callback = callback;
        this.activity = activity;
        this.timestampToken = timestampToken;
        this.messageToken = messageToken;
        this.versionCode = versionCode;
        this.userProperties = userProperties;
    }

    @Override
    protected ServerResponse doInBackground(Void... p) {
        // Taken before the request, so the response records when the request was sent rather than
        // when the reply came back.
        String time = String.valueOf(System.currentTimeMillis());
        try {
            // When params is given, the keys below are added to that same object, so the caller's
            // JSONObject is changed.
            JSONObject json = params != null ? params : new JSONObject().put("api_key", session.getApiKey())
                    .put("device_id", session.getDeviceId()).put("info", session.getInfoArray());
            // putOpt skips null values, so missing tokens or user properties leave their keys out
            // of the body.
            json.put("request_uuid", userToken).put("sdk_version", appVersion).put("version_code", versionCode)
                    .putOpt("timestamp_token", timestampToken).putOpt("message_token", messageToken)
                    .putOpt("user_properties", userProperties == null ? null : userProperties.toJson());
            try (Response response = Utils.request(url, json, session.getTimeout())) {
                String body = response.body().string();
                if (url.endsWith("/v2/device/register"))
                    Utils.setIntPreference(activity, "pollfish_pref_queue", 0);
                // A body that isn't a JSON object becomes an empty object, so both flags come out
                // false and both tokens empty; replies with any status code take this path.
                JSONObject reply = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
                return new ServerResponse(response.code(), body, url, false, time,
                        "survey".equals(reply.optString("response_type")), reply.has("content_url"),
                        reply.optString("timestamp_token"), reply.optString("message_token"), false);
            }
        } catch (Exception e) {
            // Any failure, from building the JSON to network or parse errors, yields code 0 with
            // no body and true in the flag that success leaves false.
            return new ServerResponse(0, null, url, true, time, false, false, null, null, false);
        }
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        callback.onResponse(response);
    }
}
