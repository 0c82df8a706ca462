/*
 * Fetches one image off the main thread with OkHttp, decodes it into a Bitmap, and reports back on
 * the main thread through ImageLoadListener.onImageLoaded. A non-2xx answer or any thrown error
 * yields null, which the listener receives as loaded == false.
 */
package com.adsdk.vpaid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads an image and hands the Bitmap (null on failure) to the listener. */
public final class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final ImageLoadListener listener;

    public ImageDownloadTask(String url, ImageLoadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... v) {
        // try-with-resources closes the Response, so the body stream must be fully decoded inside
        // this block, before the return.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Exception e) {
            SdkLog.errorWithCause("Image download failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread; loaded is true exactly when decoding gave a Bitmap.
        listener.onImageLoaded(bitmap != null, bitmap);
    }
}
