/*
 * Gets DeviceRequestTask's server reply and SurveyLoadTask's device info array on the UI thread.
 */
package com.pollfish.interfaces.callbacks;

import com.pollfish.classes.ServerResponse;

import org.json.JSONArray;

public interface ResponseCallback {
    void onResponse(ServerResponse serverResponse);

    void onInfoArray(JSONArray infoArray);
}
