/*
 * Runnable that sends one ad event to the API: run builds the request for the unit, adId, fetchId
 * and event through AdEventRequest and posts its JSON text with HttpClient.
 */
package rm.com.android.sdk.ad.imagecache.report;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.network.HttpClient;
import rm.com.android.sdk.request.AdEventRequest;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;

/**
 * {@link AdReportTask} posts SDK state changes unique to the ad
 */
class AdReportTask implements Runnable {

    final AdEventReporter owner;
    final Context context;
    final Rm.AdUnit unit;
    final String adId, fetchId;
    final AdEvent event;

    AdReportTask(AdEventReporter owner, Context context, Rm.AdUnit unit, String adId, String fetchId, AdEvent event) {
        this.owner = owner;
        this.context = context;
        this.unit = unit;
        this.adId = adId;
        this.fetchId = fetchId;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            JSONObject eventRequest = AdEventRequest.getInstance().buildRequest(context, unit, adId, fetchId, event);

            HttpClient.postApi(eventRequest.toString());
        } catch (Exception e){
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("report:" + event.toString()).setType(fetchId).setKey(adId).build().report();
        }
    }
}
