/*
 * Decides how to save an image an ad asks for. Without write-external-storage permission it
 * reports an error. With an Activity context it asks the user first. With any other context it
 * downloads straight away on a new thread. The constructor's context drives all three checks,
 * while downloadImageAsync uses the context it is handed.
 */
package rm.com.android.sdk.ads.mraid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import rm.com.android.sdk.core.Logger;

public class ImageSaver {

    private Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    final void downloadImageAsync(Context context, String url, Callback callback) {
        new Thread(new ImageDownloadTask(this, context, url, callback)).start();
    }

    private boolean hasStoragePermission(Context context) {
        // Checked through the application context, so the answer does not depend on which Activity
        // was passed.
        if (context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    private void showSaveDialog(final Context context, final String url, final Callback callback) {
        // Cancel only dismisses the dialog; the download starts only from the Ok listener.
        new AlertDialog.Builder(context)
                .setTitle("Save Image")
                .setMessage("Download image to Picture gallery?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new SaveClickListener(this, context, url, callback))
                .setCancelable(true)
                .show();
    }

    void saveImage(String url, Callback callback) {
        if (!hasStoragePermission(this.context)) {
            if (callback != null) {
                callback.onError("Store picture is not supported");
            }
        } else if (this.context instanceof Activity) {
            showSaveDialog(this.context, url, callback);
        } else {
            Logger.log("Downloading image " + url + "...");
            downloadImageAsync(this.context, url, callback);
        }
    }

    interface Callback {
        void onError(String message);
    }
}
