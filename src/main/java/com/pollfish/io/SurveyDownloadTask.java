/*
 * Fetches one asset URL with a 10 second timeout into a file named after the asset in the cache's
 * pollfish folder. On the UI thread it then either records the file path under a dotted key or
 * drops the asset, and lowers the pending count in both cases.
 */
package com.pollfish.io;

import android.app.Activity;

import com.pollfish.classes.SurveyData;
import com.pollfish.interfaces.callbacks.CacheCallback;
import com.pollfish.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Response;

/** Downloads one survey asset into the cache folder; the cache then maps the asset to that file. */
public class SurveyDownloadTask extends PollfishTask<String> {
    private final SurveyData data;
    private final File dir;
    private final CacheCallback cache;

    public SurveyDownloadTask(SurveyData data, Activity activity, CacheCallback cache) {
        this.data = data;
        this.dir = new File(activity.getCacheDir(), "pollfish");
        this.cache = cache;
    }

    @Override
    protected String doInBackground(Void... params) {
        dir.mkdirs();
        File file = new File(dir, data.getAssetName());
        try (Response response = Utils.request(data.getAssetData(), null, 10000);
             FileOutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful())
                return null;
            out.write(response.body().bytes());
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // The dot prefix matches the key SurveyLayout builds from a request's last path segment;
        // for example, asset logo.png is stored as .logo.png.
        if (path != null)
            cache.putAsset("." + data.getAssetName(), path);
        else
            cache.removeAsset(data.getAssetName());
        // Runs on success and failure alike, so the count raised by parseSurvey still falls back
        // to zero.
        cache.decrementPending();
    }
}
