/*
 * Runnable that sends one error as a JSON object with four sections: the given error JSON, a route
 * built for the ERROR event with the unit, adId and type, SDK information, and device information
 * from the owning AdEventReporter. It is sent with HttpClient.sendErrorReport rather than the
 * event API.
 */
package rm.com.android.sdk.ad.imagecache.report;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.network.HttpClient;
import rm.com.android.sdk.request.AdEventRequest;
import rm.com.android.sdk.core.AdEvent;

/**
 * {@link ErrorReportTask} posts SDK exceptions unique to the ad
 */
class ErrorReportTask implements Runnable {

    final AdEventReporter owner;
    final Rm.AdUnit unit;
    final String adId, type;
    final JSONObject errorJson;

    ErrorReportTask(AdEventReporter owner, Rm.AdUnit unit, String adId, String type, JSONObject error) {
        this.owner = owner;
        this.unit = unit;
        this.adId = adId;
        this.type = type;
        this.errorJson = error;
    }

    @Override
    public void run() {
        try {
            JSONObject route, device, errorReport, sdk;

            errorReport = new JSONObject();
            route = AdEventRequest.getInstance().baseRequest(AdEvent.ERROR, null, unit, adId, type, null, null);
            sdk = AdEventRequest.getInstance().getSdkInformation();
            device = this.owner.getDeviceInfo();

            errorReport.put("error", errorJson);
            errorReport.put("route", route);
            errorReport.put("sdk", sdk);
            errorReport.put("device", device);

            String data = errorReport.toString();

            HttpClient.sendErrorReport(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
