/*
 * Runs off the main thread to send a click event for an ad and open the click URL the server
 * returns. It builds the request from the context, ad unit, id and extra string with
 * AdEvent.CLICK, posts it, reads "clickUrl" from the JSON reply and hands that URL to the owning
 * ClickHandler. A null reply, and any exception while parsing or opening, is reported rather than
 * thrown.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.network.HttpClient;
import rm.com.android.sdk.request.AdEventRequest;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.ErrorReport;

class ClickUrlTask implements Runnable {

    final ClickHandler owner;
    final Context context;
    final Rm.AdUnit adUnit;
    final String adId;
    final String extra;
    final ClickWebView.CloseListener listener;

    ClickUrlTask(ClickHandler owner, Context context, Rm.AdUnit adUnit, String adId, String extra, ClickWebView.CloseListener listener) {
        this.owner = owner;
        this.context = context;
        this.adUnit = adUnit;
        this.adId = adId;
        this.extra = extra;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Request building and the HTTP post sit outside the try, so an exception here is not
        // reported and ends the thread.
        String url = AdEventRequest.getInstance().buildRequest(context, adUnit, adId, extra, AdEvent.CLICK).toString();
        String result = HttpClient.postClick(url);

        try {
            if (result != null) {
                JSONObject json = new JSONObject(result);
                String clickUrl = JsonUtils.getString(json, "clickUrl");
                // The context must be an Activity; ClickHandler passes its own activity. Any other
                // context throws ClassCastException, which is caught and reported below.
                owner.handleClickWithListener((Activity) context, clickUrl, adId, listener, adUnit, extra);
            } else {
                // A new Exception is created only to carry the report.
                new ErrorReport.Builder(new Exception())
                        .setAdUnit(adUnit)
                        .setLocation("getUrlFromServerAndOpenNull")
                        .setKey(adId)
                        .setType(extra)
                        .build()
                        .report();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setAdUnit(adUnit)
                    .setLocation("getUrlFromServerAndOpen")
                    .setKey(adId)
                    .setType(extra)
                    .build()
                    .report();
        }
    }
}
