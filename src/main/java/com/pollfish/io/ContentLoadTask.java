/*
 * Fetches the given URL with a GET and a 10 second timeout and discards the body, then calls
 * onReady on the UI thread whether or not the request worked.
 */
package com.pollfish.io;

import android.app.Activity;

import com.pollfish.interfaces.callbacks.SurveyReadyCallback;
import com.pollfish.util.Utils;

/** Loads the content that the server asked for, then asks for a survey again. */
public class ContentLoadTask extends PollfishTask<Void> {
    private final String url;
    private final SurveyReadyCallback callback;

    public ContentLoadTask(String url, Activity activity, SurveyReadyCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Closed at once to release the connection; only the request matters, not its reply.
            Utils.request(url, null, 10000).close();
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onReady();
    }
}
