/*
 * Shows one full-screen ad: a VAST ad in a VpaidLayout or raw HTML in a WebView, chosen by which
 * intent extra is set. start keeps the AdHandler in a static field, and the next created instance
 * takes it over in onCreate. A static flag tells whether an instance is between onCreate and
 * onDestroy. onDestroy reports onAdClosed for an HTML ad whenever a handler is set, and for a VAST
 * ad only once the video completed.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.adsdk.vpaid.VpaidLayout;
import com.adsdk.vpaid.XmlParser;

/** The full-screen ad: a VAST ad in a VpaidLayout, or an HTML ad; the listener hears when it closes (VAST: once watched). */
public class AdActivity extends Activity {
    static final String EXTRA_VAST = "vast", EXTRA_HTML = "html";
    private static boolean showing;
    private static AdHandler pending;
    private AdHandler handler;
    private VpaidLayout layout;

    static void start(Context context, String kind, String ad, String mediaUrl, AdHandler handler) {
        // Set before startActivity because onCreate reads it; a second start before onCreate
        // replaces the first handler.
        pending = handler;
        context.startActivity(new Intent(context, AdActivity.class).putExtra(kind, ad).putExtra("media", mediaUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        handler = pending;
        try {
            String vast = getIntent().getStringExtra(EXTRA_VAST);
            if (vast != null) {
                // finish is the layout's onDone, so each refreshAfter ends the activity.
                layout = new VpaidLayout(this, new XmlParser(vast), getIntent().getStringExtra("media"), this::finish);
                setContentView(layout);
            } else {
                WebView web = new WebView(this);
                web.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_HTML), "text/html", "UTF-8", null);
                setContentView(web);
            }
        } catch (Exception e) {
            // Any error while building the view is logged and the activity finishes; onDestroy
            // still runs, and with no layout it reports onAdClosed.
            AdLogger.error("Ad could not be shown", e);
            finish();
        }
    }

    /** A video ad cannot be skipped while it plays, unless the VAST says so by its close button. */
    @Override
    public void onBackPressed() {
        // Back works for HTML ads, and for VAST ads only while the close button is attached.
        if (layout == null || layout.canClose()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        showing = false;
        if (handler != null && (layout == null || layout.isComplete())) handler.onAdClosed();
        super.onDestroy();
    }
}
