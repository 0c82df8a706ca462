/*
 * A full-screen WebView activity that loads the "url" extra with JavaScript enabled and exposes
 * itself to page scripts as "adsdk". A page script can call addCalendarEvent with JSON that goes
 * to CalendarEvent.insertEvent.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's browser for click-throughs; its page may add an event to the calendar through "adsdk". */
public class BrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.addJavascriptInterface(this, "adsdk");
        web.loadUrl(getIntent().getStringExtra("url"));
        setContentView(web);
    }

    @JavascriptInterface
    public void addCalendarEvent(String json) {
        // JavaScript interface calls arrive on a WebView thread, not the UI thread, so the insert
        // is moved to the UI thread; a failure is only logged.
        runOnUiThread(() -> {
            try {
                CalendarEvent.insertEvent(this, json);
            } catch (Exception e) {
                AdLogger.error("Calendar event failed", e);
            }
        });
    }
}
