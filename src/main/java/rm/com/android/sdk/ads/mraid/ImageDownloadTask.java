/*
 * Runs on a thread that ImageSaver starts, and downloads and saves one image URL through
 * ImageDownloader. Only a failure reaches the callback; a successful save reports nothing.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;

import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.imagecache.ImageDownloader;

class ImageDownloadTask implements Runnable {
    final ImageSaver owner;
    final Context context;
    final String imageUrl;
    final ImageSaver.Callback callback;

    ImageDownloadTask(ImageSaver imageSaver, Context context, String url, ImageSaver.Callback callback) {
        this.owner = imageSaver;
        this.context = context;
        this.imageUrl = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            new ImageDownloader(this.context).downloadAndSaveImage(this.imageUrl, true);
        } catch (AdSdkException e) {
            e.printStackTrace();
            // The callback may be null; the error is then only printed.
            if (this.callback != null) {
                this.callback.onError(e.toString());
            }
        }
    }
}
