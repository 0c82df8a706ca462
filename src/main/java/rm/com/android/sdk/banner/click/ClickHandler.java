/*
 * Turns an ad click into an opened link. trackAndOpen, or click without a close listener, records
 * a T7 timing and starts a thread running ClickUrlTask, which asks the server for the click URL
 * and calls back into handleClickWithListener. That method picks the display path from openMode:
 * "webview" posts a ShowWebViewTask to the main looper, and anything else sends an ACTION_VIEW
 * intent through openUrl. The activity given to the constructor is the context the background task
 * later casts back to Activity.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.core.ErrorReport;

public class ClickHandler {

    Activity activity;
    private String openMode;

    private ClickHandler() {
    }

    public ClickHandler(Activity activity, String openMode) {
        this.activity = activity;
        this.openMode = openMode;
    }

    private String buildPlayStoreUrl(Uri uri) {
        return "http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery();
    }

    private void onLinkOpened(Activity activity, String key, Rm.AdUnit adUnit, String type) {
    }

    private void openUrl(Activity activity, String url, Rm.AdUnit adUnit, String key, String type) {
        // An interstitial activity is finished before the link opens, whether or not the intent
        // then succeeds.
        if (activity instanceof RmInterstitial) {
            activity.finish();
        }

        Uri uri = Uri.parse(url);

        try {
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(uri);
            activity.startActivity(clickIntent);
            onLinkOpened(activity, key, adUnit, type);

        } catch (ActivityNotFoundException e) {
            new ErrorReport.Builder(e)
                    .setLocation("openUrlOnBrowser")
                    .setUrl(buildPlayStoreUrl(uri))
                    .build()
                    .report();
            uri = Uri.parse(buildPlayStoreUrl(uri));

            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(uri);
            activity.startActivity(clickIntent);
            onLinkOpened(activity, key, adUnit, type);
        }
    }

    /**
     * Each call starts a new thread.
     */
    private void fetchClickUrl(Context context, Rm.AdUnit adUnit, String key, String type, ClickWebView.CloseListener closeListener) {
        new Thread(new ClickUrlTask(this, context, adUnit, key, type, closeListener)).start();
    }

    private void openUrlOnMainThread(final String url, final String key, final ClickWebView.CloseListener closeListener, final Rm.AdUnit adUnit) {
        new Handler(Looper.getMainLooper()).post(new ShowWebViewTask(this, key, url, closeListener, adUnit));
    }

    public void handleClick(final Activity activity, String url, String key, Rm.AdUnit adUnit, String type) {
        handleClickWithListener(activity, url, key, null, adUnit, type);
    }

    public void handleClickWithListener(final Activity activity, String url, String key, final ClickWebView.CloseListener closeListener, Rm.AdUnit adUnit, String type) {
        //if user wants to open webview
        if (this.openMode != null && this.openMode.equals("webview")) {
            openUrlOnMainThread(url, key, closeListener, adUnit);
        }
        //if not, open with external browser
        else {
            openUrl(activity, url, adUnit, key, type);
        }
    }

    public void click(Rm.AdUnit adUnit, String placementKey, String type) {
        trackAndOpen(adUnit, placementKey, type, null);
    }

    /**
     * The fetched URL is opened from the ClickUrlTask thread. The webview path moves back to the
     * main thread through openUrlOnMainThread, while the external path calls startActivity from
     * that background thread.
     */
    public void trackAndOpen(Rm.AdUnit adUnit, final String placementKey, String type, ClickWebView.CloseListener closeListener) {
        TimingTracker.recordTiming(adUnit, placementKey, CacheTier.T7, System.currentTimeMillis());
        fetchClickUrl(activity, adUnit, placementKey, type, closeListener);
    }
}
