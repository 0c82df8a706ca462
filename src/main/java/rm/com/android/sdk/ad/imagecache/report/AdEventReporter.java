/*
 * Sends ad reports and pings tracker URLs without blocking the caller. Each public method starts a
 * new thread, and each report method gives its arguments to a task object with this reporter as
 * owner. Callers get nothing back, so a failed send is not seen by them. getDeviceInfo gives tasks
 * in this package the device details.
 */
package rm.com.android.sdk.ad.imagecache.report;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdManager;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.request.AdEventRequest;

/** Sends the ad's events, video events, tracker pings and error reports, each off the main thread. */
public class AdEventReporter {

    public void report(Context context, Rm.AdUnit unit, String adId, String fetchId, AdEvent event) {
        new Thread(new AdReportTask(this, context, unit, adId, fetchId, event)).start();
    }

    public void report(Rm.AdUnit unit, String key, String type, JSONObject params) {
        new Thread(new ErrorReportTask(this, unit, key, type, params)).start();
    }

    public void reportVideoEvent(Rm.AdUnit unit, AdEvent event, String adId, String campaignId, String eventType, String position, Context context) {
        new Thread(new FullReportTask(this, event, unit, adId, campaignId, eventType, position, context)).start();
    }

    /**
     * Only the response code is requested, which is enough to send the request; the body is never
     * read. An IOException, which includes a malformed URL, is logged with the URL.
     */
    public void pingUrl(final String url) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                Logger.error("Tracker ping failed: " + url);
            }
        }).start();
    }

    /**
     * Uses the context held by AdManager, so callers need not pass one; the error report task, for
     * one, gets no context of its own.
     */
    JSONObject getDeviceInfo() {
        return AdEventRequest.getInstance().getDeviceInformation(AdManager.getContext());
    }
}
