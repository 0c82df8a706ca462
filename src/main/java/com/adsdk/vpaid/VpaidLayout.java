/*
 * Builds and drives a full-screen VAST ad player on the main thread. The constructor picks a VPAID
 * web view or a VideoView from the parsed XmlParser, then stacks the loading views, the hidden
 * icon and the close button, and starts the icon download. Playback callbacks flow into onStarted
 * and onEnded, which send tracking on a background thread and schedule onDone through the
 * main-looper handler. Helper classes (loading hider, close remover, icon loader, end card saver,
 * remover and closer) read and write the package-private fields here, so those fields are the
 * state the whole flow shares.
 */
package com.adsdk.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.adsdk.core.AdConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Plays one VAST ad full screen: a video in a VideoView or a VPAID script in a web view, with a loading view, the
 * VAST icon, a close button (taken away while a non-skippable ad plays) and the end card; it fires the VAST tracking
 * and runs onDone when the ad is over.
 */
public class VpaidLayout extends FrameLayout {
    /**
     * keepCloseButton comes from the VAST skipoffset and decides whether onStarted takes the close
     * button away; iconLoaded gates the icon timers in onStarted; videoPlaying guards onEnded so
     * completion is handled once per start.
     */
    boolean keepCloseButton, iconLoaded, videoPlaying, videoPaused;
    final CloseController closeController;
    /**
     * Main-looper handler: view changes and the final onDone go through it, because
     * JavascriptInterface calls arrive on a WebView background thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final ImageView iconView;
    final Context context;
    /**
     * Records events that happened; only the keys matter, since isComplete uses containsKey. For
     * example, "complete" makes isComplete true, and the end card closer adds its own key.
     */
    HashMap<String, Object> eventFlags = new HashMap<>();
    VideoView videoView;
    VPaidWebView vpaidView;
    final AdConfig adConfig = new AdConfig();
    /**
     * iconOffset is in seconds and iconDuration in milliseconds, as the icon loader sets them;
     * onStarted multiplies only the offset by 1000.
     */
    long iconOffset, iconDuration;
    final View loadingView, loadingText;
    private final XmlParser vast;
    private final Runnable onDone;

    public VpaidLayout(Context context, XmlParser vast, String mediaUrl, Runnable onDone) {
        super(context);
        this.context = context;
        this.vast = vast;
        this.onDone = onDone;
        setBackgroundColor(Color.BLACK);
        keepCloseButton = vast.skippable;
        // The media file's apiFramework picks the player: VPAID loads the creative URL as a script
        // in a web view, and anything else plays as a video.
        if (vast.vpaid) {
            vpaidView = new VPaidWebView(this, mediaUrl);
            addView(vpaidView);
        } else {
            videoView = new VideoView(context);
            // onStarted fires once the video is prepared, and onEnded fires on completion.
            videoView.setOnPreparedListener(mp -> onStarted());
            videoView.setOnCompletionListener(mp -> onEnded());
            videoView.setVideoURI(Uri.parse(mediaUrl));
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // Added after the player so the spinner and text draw on top of it, since FrameLayout
        // draws its children in the order they were added.
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView text = new TextView(context);
        text.setText("Loading ad...");
        text.setTextColor(Color.WHITE);
        loadingText = text;
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        // The icon starts GONE; onStarted shows it only when iconLoaded is set.
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.START));
        closeController = new CloseController();
        // The close button is visible during loading; onStarted removes it unless the ad is
        // skippable.
        closeController.show();
        if (vast.icon != null) {
            // onLoadStart sets iconLoaded and starts the download; a null result sets iconLoaded
            // back to false.
            new VpaidLayoutIconLoader(this, vast.icon.clickUrl, vast.icon, vast.icon.offset, vast.icon.duration,
                    vast.icon.url).onLoadStart();
        }
        // Starts playback; preparation then calls onStarted through the prepared listener.
        if (videoView != null) videoView.start();
    }

    /**
     * Converts dp to pixels by display density, truncating; for example, 48 dp at density 2.75
     * gives 132 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** The creative plays: hide the loading view and the close button, report, and time the icon. */
    void onStarted() {
        videoPlaying = true;
        // The hide and the close removal are posted to the main handler, so they run after this
        // callback returns, in the order they were posted.
        handler.post(new VpaidLayoutLoadingHider(this));
        handler.post(new VpaidLayoutCloseRemover(this));
        // Each sendTracking call uses its own thread, so the impression and start URLs go out in
        // parallel.
        sendTracking(this, vast.events("impression"));
        sendTracking(this, vast.events("start"));
        if (iconLoaded) {
            // Example: iconOffset 5 and iconDuration 10000 show the icon 5000 ms after start and
            // hide it at 15000 ms. A duration of 0 leaves the icon visible.
            handler.postDelayed(() -> iconView.setVisibility(VISIBLE), iconOffset * 1000L);
            if (iconDuration > 0) handler.postDelayed(() -> iconView.setVisibility(GONE), iconOffset * 1000L + iconDuration);
        }
    }

    /** The creative ended: report it, then show the end card with the close button, or finish. */
    void onEnded() {
        // A VPAID ad may fire both AdStopped and AdVideoComplete; the videoPlaying flag lets only
        // the first one through.
        if (!videoPlaying) return;
        videoPlaying = false;
        // Completion is recorded first, so isComplete is true whether the end card shows or the
        // layout finishes.
        eventFlags.put("complete", 1);
        sendTracking(this, vast.events("complete"));
        // Without an end card the layout finishes at once; with one, the close button is raised
        // above the card so the user can leave.
        if (vast.endcardHtml == null) {
            refreshAfter(0);
            return;
        }
        addView(new EndcardWebView(this, vast.endcardHtml));
        closeController.show();
    }

    /**
     * True while the close button is attached; AdActivity uses this to allow the back key.
     */
    public boolean canClose() {
        return closeController.getParent() != null;
    }

    public boolean isComplete() {
        return eventFlags.containsKey("complete");
    }

    /**
     * Posts onDone after the delay; each call posts it again, so repeated calls run onDone
     * repeatedly.
     */
    void refreshAfter(int seconds) {
        handler.postDelayed(onDone, seconds * 1000L);
    }

    /**
     * Removes the end card first, then schedules onDone after the given number of seconds.
     */
    void closeEndcard(EndcardWebView view, int seconds) {
        removeView(view);
        refreshAfter(seconds);
    }

    /** "HH:MM:SS[.mmm]" in ms. */
    static long parseTime(String time) {
        // Example: "00:01:05.5" splits into 0, 1 and 05.5, giving 0 + 60000 + 5500 = 65500 ms.
        // Fewer than three parts throw ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        String[] p = time.trim().split(":");
        return Long.parseLong(p[0]) * 3600000L + Long.parseLong(p[1]) * 60000L + Math.round(Double.parseDouble(p[2]) * 1000);
    }

    /** Sends the tracking URLs, each a GET whose answer is not read. */
    static void sendTracking(VpaidLayout layout, String[] urls) {
        // One new thread per call sends the URLs in order. A failing URL is logged and the rest
        // still go out; close() releases each response unread.
        new Thread(() -> {
            for (String url : urls) {
                try {
                    new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
                } catch (Exception e) {
                    SdkLog.errorWithCause("Tracking failed: " + url, e);
                }
            }
        }).start();
    }

    /** The close button: ends the ad. */
    final class CloseController extends TextView {
        CloseController() {
            super(VpaidLayout.this.context);
            setText("X");
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
            setOnClickListener(v -> {
                // Stops the video only while it plays; a VPAID ad just finishes through onDone.
                if (videoView != null && videoPlaying) videoView.stopPlayback();
                refreshAfter(0);
            });
        }

        /**
         * Adds the button once, in the top-right 40 dp corner; later calls only raise it above
         * views added since, such as the end card.
         */
        void show() {
            if (getParent() == null) VpaidLayout.this.addView(this, new LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.END));
            else bringToFront();
        }

        void removeClose() {
            VpaidLayout.this.removeView(this);
        }
    }

    /** The end card page; it keeps values, opens its link and closes itself through the "adsdk" interface. */
    static final class EndcardWebView extends WebView {
        final VpaidLayout layout;

        /**
         * JavaScript is enabled so the page can reach the Bridge methods under the name adsdk. The
         * HTML loads with a null base URL.
         */
        EndcardWebView(VpaidLayout layout, String html) {
            super(layout.context);
            this.layout = layout;
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(new Bridge(), "adsdk");
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

        /**
         * Used by the value saver and remover when their callbacks fail; closes the card with no
         * delay.
         */
        void handleError() {
            SdkLog.error("End card failed, closing it");
            layout.closeEndcard(this, 0);
        }

        static void runScript(EndcardWebView view, String script) {
            view.evaluateJavascript(script, null);
        }

        final class Bridge {
            @JavascriptInterface
            public void setValue(String key, String value) {
                // Bridge calls come off the main thread, so each posts to the web view.
                // JSONObject.quote turns key and value into JS string literals. The page's
                // localStorage is written first; the saver callback then copies the pair into
                // shared preferences and runs its own script.
                post(() -> evaluateJavascript("localStorage.setItem(" + JSONObject.quote(key) + "," + JSONObject.quote(value)
                        + ")", new VpaidLayoutEndcardValueSaver(EndcardWebView.this, key, value)));
            }

            @JavascriptInterface
            public void removeValue(String key) {
                // Same order as setValue: the page's localStorage entry goes first, then the
                // remover callback drops the shared preferences entry.
                post(() -> evaluateJavascript("localStorage.removeItem(" + JSONObject.quote(key) + ")",
                        new VpaidLayoutEndcardValueRemover(EndcardWebView.this, key)));
            }

            @JavascriptInterface
            public void open(String url) {
                // Opens the link outside the app and sends the endcardClick tracking; the card
                // stays open.
                AdUtils.openUrl(getContext(), url);
                sendTracking(layout, layout.vast.events("endcardClick"));
            }

            @JavascriptInterface
            public void close() {
                // Posted, so the closer runs on the web view's thread rather than the bridge
                // thread.
                post(new VpaidLayoutEndcardCloser(EndcardWebView.this));
            }
        }
    }

    /** Runs the VPAID script: starts it once the page is loaded and hears its events through "adsdk". */
    static final class VPaidWebView extends WebView {
        VPaidWebView(VpaidLayout layout, String creativeUrl) {
            super(layout.context);
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void event(String name) {
                    // Events are re-posted to the main handler because bridge calls arrive on
                    // another thread; any other event name is ignored.
                    layout.handler.post(() -> {
                        if (name.equals("AdStarted")) layout.onStarted();
                        else if (name.equals("AdStopped") || name.equals("AdVideoComplete")) layout.onEnded();
                        else if (name.equals("AdClickThru") && layout.vast.clickThrough != null) {
                            // The click-through opens only when the VAST has a ClickThrough, and
                            // clickTracking is sent in the same case.
                            AdUtils.openUrl(layout.context, layout.vast.clickThrough);
                            sendTracking(layout, layout.vast.events("clickTracking"));
                        }
                    });
                }
            }, "adsdk");
            // AdParameters become a quoted JS string; a missing value becomes an empty string.
            String params = JSONObject.quote(layout.vast.adParameters == null ? "" : layout.vast.adParameters);
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Once the page has loaded, the script gets the ad from getVPAIDAd, forwards
                    // four events to the bridge, and calls startAd on AdLoaded. It then calls
                    // initAd with the window size, the normal view mode, bitrate -1, the
                    // parameters and the body as slot.
                    runScript("var ad=getVPAIDAd();['AdStarted','AdVideoComplete','AdStopped','AdClickThru'].forEach("
                            + "function(e){ad.subscribe(function(){adsdk.event(e)},e)});ad.subscribe(function(){ad.startAd()},"
                            + "'AdLoaded');ad.initAd(innerWidth,innerHeight,'normal',-1,{AdParameters:" + params
                            + "},{slot:document.body});");
                }
            });
            // The creative URL is both the base URL and the script source, so relative requests
            // from the script resolve against it.
            loadDataWithBaseURL(creativeUrl, "<html><body style=\"margin:0\"><script src=\"" + creativeUrl
                    + "\"></script></body></html>", "text/html", "UTF-8", null);
        }

        /**
         * Posted, so it runs on the view's thread after the current message; the runner chooses
         * evaluateJavascript or a javascript: URL.
         */
        void runScript(String script) {
            post(new VpaidLayoutScriptRunner(this, script));
        }
    }
}
