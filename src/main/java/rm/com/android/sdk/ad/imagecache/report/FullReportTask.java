/*
 * Runnable that posts one ad event with its full context. The route is built from the event, unit,
 * adId, campaign id, event type and position, and SDK, device and app information are added to it.
 * All of this is gathered through AdEventRequest when run executes, not when the task is created.
 */
package rm.com.android.sdk.ad.imagecache.report;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.network.HttpClient;
import rm.com.android.sdk.request.AdEventRequest;
import rm.com.android.sdk.core.AdEvent;

/**
 * {@link FullReportTask} posts SDK state changes unique to the ad
 */
class FullReportTask implements Runnable {

    final AdEventReporter owner;
    final AdEvent event;
    final Rm.AdUnit unit;
    final String adId, campaignId, eventType, position;
    /**
     * Used only to read device and app information.
     */
    final Context context;

    FullReportTask(AdEventReporter owner, AdEvent event, Rm.AdUnit unit, String adId, String campaignId, String eventType, String position, Context context) {
        this.owner = owner;
        this.event = event;
        this.unit = unit;
        this.adId = adId;
        this.campaignId = campaignId;
        this.eventType = eventType;
        this.position = position;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            JSONObject app, route, device, body, sdk;

            body = new JSONObject();
            route = AdEventRequest.getInstance().eventRequest(event, unit, adId, campaignId, eventType, position);
            sdk = AdEventRequest.getInstance().getSdkInformation();
            device = AdEventRequest.getInstance().getDeviceInformation(context);
            app = AdEventRequest.getInstance().getAppInformation(context);

            body.put("app", app);
            body.put("device", device);
            body.put("sdk", sdk);
            body.put("route", route);

            String data = body.toString();

            // Unlike AdReportTask, failures here are printed and dropped, not turned into an error
            // report.
            HttpClient.postApi(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
