/*
 * A Runnable that waits delay milliseconds, sends one request with OkHttp, and reports through the
 * callback on the thread that runs it. With post the params go as a form body; otherwise they are
 * appended to the URL as query parameters. A non-2xx status, or any exception from the wait, the
 * URL or the call, gives isError true with a message. Only a successful answer passes its body
 * with isError false.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends params to url (a form POST when post, else as query) after delay ms, and gives the answer's body. */
final class HttpRequest implements Runnable {
    private final ResponseCallback<String> callback;
    private final HashMap<String, Object> params;
    private final String url;
    private final long delay;
    private final boolean post;

    HttpRequest(Context context, ResponseCallback<String> callback, HashMap<String, Object> params, String url,
                long delay, boolean post) {
        this.callback = callback;
        this.params = params;
        this.url = url;
        this.delay = delay;
        this.post = post;
    }

    @Override
    public void run() {
        String body;
        try {
            // A delay of 0 continues at once; an interrupt during the wait goes to the error path.
            Thread.sleep(delay);
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                // String.valueOf turns a null value into the text "null" instead of failing.
                for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
                request.url(url).post(form.build());
            } else {
                // HttpUrl.get throws on a malformed URL, and the catch below reports it as an
                // error.
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, Object> e : params.entrySet()) query.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                request.url(query.build());
            }
            // try-with-resources closes the response and its body on every way out of this block.
            try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
                body = response.body().string();
                if (!response.isSuccessful()) {
                    // The error text carries the status instead of the body read above, for
                    // example "HTTP 404 from " followed by the URL.
                    callback.onResponse(true, "HTTP " + response.code() + " from " + url);
                    return;
                }
            }
        } catch (Exception e) {
            // A null exception message becomes the text "null", so the callback never gets a null
            // error text here.
            callback.onResponse(true, String.valueOf(e.getMessage()));
            return;
        }
        // Called outside the try, so an exception thrown by the callback does not turn into a
        // second call with isError true.
        callback.onResponse(false, body);
    }

    /**
     * Asks ConnectivityManager for the active network; when there is no active network, the result
     * is false.
     */
    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
