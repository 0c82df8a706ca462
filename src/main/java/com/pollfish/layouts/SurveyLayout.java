/*
 * Full-screen frame holding a hidden WebView and a small indicator label placed in the session's
 * corner. showSurvey sizes the WebView and loads the survey HTML. The page then calls the Native
 * methods, which move to the UI thread, update the indicator and report to the app's listeners.
 * Tapping the indicator opens the WebView over a tinted background that catches touches, and hide
 * reverses this. Asset requests from the page are served from downloaded files, looked up by the
 * URL's last path segment.
 */
package com.pollfish.layouts;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pollfish.classes.DeviceSession;
import com.pollfish.classes.SurveyModel;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.callbacks.CacheCallback;

import java.io.FileInputStream;
import java.util.HashMap;

/**
 * The overlay over the app's screen: an indicator that opens the survey, and the WebView that shows it.
 * The survey page reports through the JavaScript interface "Native".
 */
public class SurveyLayout extends FrameLayout {
    private final DeviceSession session;
    private final PollfishSurveyReceivedListener receivedListener;
    private final PollfishSurveyCompletedListener completedListener;
    private final PollfishOpenedListener openedListener;
    private final PollfishClosedListener closedListener;
    private final PollfishUserNotEligibleListener notEligibleListener;
    private final PollfishUserRejectedSurveyListener rejectedListener;
    private final String baseUrl;
    private final TextView indicator;
    private final WebView webView;
    /**
     * Set by showSurvey and read by open and the Native callbacks, so showSurvey must run before
     * the page or the indicator uses it.
     */
    private SurveyModel survey;
    /**
     * done marks a finished survey (completed, not eligible or rejected) and keeps the indicator
     * hidden from then on; customMode keeps it hidden always.
     */
    private boolean customMode, done;

    public SurveyLayout(Activity activity, DeviceSession session, boolean modColor, final CacheCallback cache,
                        String baseUrl, PollfishSurveyReceivedListener receivedListener,
                        PollfishSurveyCompletedListener completedListener, PollfishOpenedListener openedListener,
                        PollfishClosedListener closedListener, PollfishUserNotEligibleListener notEligibleListener,
                        PollfishUserRejectedSurveyListener rejectedListener) {
        super(activity);
        this.session = session;
        this.baseUrl = baseUrl;
        this.receivedListener = receivedListener;
        this.completedListener = completedListener;
        this.openedListener = openedListener;
        this.closedListener = closedListener;
        this.notEligibleListener = notEligibleListener;
        this.rejectedListener = rejectedListener;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Native(), "Native");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                HashMap assets = cache.getAssets();
                // The key is a dot plus the last path segment; for example, a URL ending in
                // /img/logo.png looks up .logo.png, the key SurveyDownloadTask stores.
                Object file = assets == null ? null : assets.get("." + url.substring(url.lastIndexOf('/') + 1));
                try {
                    // Null tells the WebView to load the URL from the network itself, and a
                    // missing or unreadable file falls back the same way.
                    return file == null ? null : new WebResourceResponse(null, null, new FileInputStream((String) file));
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // Both children start hidden; nothing shows until the page reports that it has loaded.
        webView.setVisibility(GONE);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A session without a position places the indicator bottom right.
        String where = session.getPosition() == null ? "BOTTOM_RIGHT" : session.getPosition().name();
        indicator = new TextView(activity);
        indicator.setText("Survey");
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(20, 20, 20, 20);
        indicator.setBackgroundColor(modColor ? Color.RED : 0xFF2196F3);
        indicator.setVisibility(GONE);
        indicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        // The position name picks the gravity; for example, MIDDLE_LEFT gives CENTER_VERTICAL |
        // LEFT and TOP_RIGHT gives TOP | RIGHT.
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                (where.startsWith("TOP") ? Gravity.TOP : where.startsWith("MIDDLE") ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM)
                        | (where.endsWith("LEFT") ? Gravity.LEFT : Gravity.RIGHT)));
    }

    /** The indicator's distance from the screen's edge, and custom mode (no indicator). */
    public void setIndicator(int padding, boolean customMode) {
        ((LayoutParams) indicator.getLayoutParams()).setMargins(0, padding, 0, padding);
        // customMode only takes effect at the next hide, which decides whether the indicator
        // shows.
        this.customMode = customMode;
    }

    public void showSurvey(SurveyModel survey) {
        this.survey = survey;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LayoutParams params = (LayoutParams) webView.getLayoutParams();
        // Multiplying before dividing keeps integer precision; for example, 1080 px at 80 percent
        // gives 1080 * 80 / 100 = 864, while dividing first would give 80 / 100 = 0.
        params.width = metrics.widthPixels * survey.widthPercentage / 100;
        params.height = metrics.heightPixels * survey.heightPercentage / 100;
        // The trailing slash makes relative asset paths in the HTML resolve under baseUrl, so
        // shouldInterceptRequest sees their full URLs.
        webView.loadDataWithBaseURL(baseUrl + "/", survey.content, "text/html", "UTF-8", null);
    }

    private void open() {
        indicator.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        // parseColor reads the survey's color string, such as #RRGGBB or #AARRGGBB, to tint the
        // area around the WebView.
        setBackgroundColor(Color.parseColor(survey.backgroundColor));
        // A clickable overlay consumes touches, so the app below gets none while the survey is
        // open; hide turns this off again.
        setClickable(true);
        if (openedListener != null)
            openedListener.onPollfishOpened();
    }

    private void hide() {
        webView.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        indicator.setVisibility(done || customMode ? GONE : VISIBLE);
    }

    /** What the survey page calls. */
    public class Native {
        @JavascriptInterface
        public void webViewLoaded() {
            // JavaScript interface methods run on a WebView background thread, so each Native
            // method posts its work to the view's UI thread.
            post(new Runnable() {
                public void run() {
                    hide();
                    if (receivedListener != null)
                        receivedListener.onPollfishSurveyReceived(survey.playful, survey.price);
                    // With force landing the survey opens straight away instead of waiting for a
                    // tap on the indicator.
                    if (session.isForceLanding())
                        open();
                }
            });
        }

        @JavascriptInterface
        public void setSurveyCompleted() {
            post(new Runnable() {
                public void run() {
                    // The panel is not hidden here; it stays open until the page calls close.
                    done = true;
                    if (completedListener != null)
                        completedListener.onPollfishSurveyCompleted(survey.playful, survey.price);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            post(new Runnable() {
                public void run() {
                    hide();
                    if (closedListener != null)
                        closedListener.onPollfishClosed();
                }
            });
        }

        @JavascriptInterface
        public void userNotEligible() {
            post(new Runnable() {
                public void run() {
                    // done is set before hide so the indicator stays hidden.
                    done = true;
                    hide();
                    if (notEligibleListener != null)
                        notEligibleListener.onUserNotEligible();
                }
            });
        }

        @JavascriptInterface
        public void userRejectedSurvey() {
            post(new Runnable() {
                public void run() {
                    done = true;
                    hide();
                    if (rejectedListener != null)
                        rejectedListener.onUserRejectedSurvey();
                }
            });
        }
    }
}
