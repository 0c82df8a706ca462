/*
 * Handles a click on a picture-store dialog. A click on any button it is attached to starts the
 * owner ImageSaver's async download of the URL, and the callback receives any error.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {

    final ImageSaver owner;
    final Context context;
    final String url;
    final ImageSaver.Callback callback;

    SaveClickListener(ImageSaver owner, Context context, String url, ImageSaver.Callback callback) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.downloadImageAsync(context, url, callback);
    }
}
