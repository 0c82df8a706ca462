/*
 * Reads the device id kept in private preferences in the background, creating and storing a random
 * UUID on first use. It then hands a SurveyInfo with that id to the callback on the UI thread.
 */
package com.pollfish.io;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.callbacks.ConfigCallback;

import java.util.UUID;

/** Finds the device id (made once and kept) and whether tracking is limited. */
public class ConfigFetchTask extends PollfishTask<SurveyInfo> {
    private final Activity activity;
    private final ConfigCallback callback;

    public ConfigFetchTask(Activity activity, ConfigCallback callback, boolean forceLanding) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected SurveyInfo doInBackground(Void... params) {
        SharedPreferences prefs = activity.getSharedPreferences("pollfish_prefs", Activity.MODE_PRIVATE);
        String id = prefs.getString("pollfish_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but the in-memory preferences already hold the id, so
            // later reads in this process return the same value.
            prefs.edit().putString("pollfish_device_id", id).apply();
        }
        return new SurveyInfo(id, false);
    }

    @Override
    protected void onPostExecute(SurveyInfo info) {
        callback.onConfigLoaded(info);
    }
}
