/*
 * Keeps one shared helper that fetches the ad-choice icon and info HTML on a background thread and
 * reports to the listener whether the badge is on screen. show() adds the badge to an activity.
 * getInstance() keeps the latest non-null context and listener. It starts a load only while
 * nothing is loaded and no load is running for that same context; once loaded, each call with a
 * listener posts a visibility report to the main thread. Only the icon download callback marks the
 * helper as loaded, and layout sizes convert fixed dp values with the current context's density.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.adsdk.core.Url.UrlKey;
import com.adsdk.vpaid.ImageDownloadTask;
import com.adsdk.vpaid.ImageLoadListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The ad-choice badge: loads its icon and info page from the ad server once, tells the listener that the badge is not
 * showing yet when they are loaded, and attaches an AdChoice at the top right of the activity on show().
 */
final class AdChoiceHelper {
    /**
     * Created lazily under the class lock in getInstance(), and shared by every caller after that.
     */
    private static AdChoiceHelper instance;
    private Context context;
    private AdChoice.ChoiceListener listener;
    private AdChoice badge;
    private Bitmap icon;
    private String infoHtml = "";
    private boolean loaded;
    /**
     * The context the running load was started for; it is compared with context to avoid a second
     * load for the same context.
     */
    private Context loadingFor;

    static synchronized AdChoiceHelper getInstance(Context context, AdChoice.ChoiceListener listener) {
        if (instance == null) instance = new AdChoiceHelper();
        if (context != null) instance.context = context;
        if (listener != null) instance.listener = listener;
        // A new context starts another load even while one runs for an earlier context; posting
        // notifyVisibility keeps the listener call on the main thread, as the load path does.
        if (!instance.loaded && instance.context != null && instance.loadingFor != instance.context) instance.load();
        else if (instance.loaded && listener != null) new Handler(Looper.getMainLooper()).post(instance::notifyVisibility);
        return instance;
    }

    private void load() {
        // Set before the thread starts, so a getInstance() call for the same context during the
        // request does not start a second load.
        loadingFor = context;
        new Thread(() -> new HttpRequest(context, new ResponseCallback<String>() {
            @Override
            public void request() {
            }

            @Override
            public void onResponse(boolean isError, String result) {
                try {
                    if (isError) throw new Exception(result);
                    JSONObject json = new JSONObject(result);
                    infoHtml = json.optString("info");
                    // infoHtml is assigned before the icon download starts, so it is already set
                    // when loaded becomes true.
                    new Handler(Looper.getMainLooper()).post(() -> new ImageDownloadTask(json.optString("icon"), new ImageLoadListener() {
                        @Override
                        public void onLoadStart() {
                        }

                        @Override
                        public void onImageLoaded(boolean loaded, Object image) {
                            icon = (Bitmap) image;
                            AdChoiceHelper.this.loaded = true;
                            notifyVisibility();
                        }
                    }).execute());
                } catch (Exception e) {
                    AdLogger.warn("Ad choice not loaded", e);
                    // Clearing this lets a later getInstance() with the same context retry the
                    // load.
                    loadingFor = null;
                }
            }
        }, new HashMap<String, Object>(), Url.getUrl(UrlKey.adchoice, ""), 0L, false).run(), "AdChoice").start();
    }

    private void notifyVisibility() {
        // Reports true only when the badge exists, is shown and belongs to the current context; a
        // badge left in an earlier activity reports false.
        if (listener != null) listener.onVisibilityChanged(badge != null && badge.isShown() && badge.getContext() == context);
    }

    void show() {
        // Returns without change when context is not an Activity or a badge for this same context
        // is already attached; otherwise a new badge is added, even if an old one stays in another
        // activity.
        if (!(context instanceof Activity) || badge != null && badge.getParent() != null && badge.getContext() == context) return;
        badge = new AdChoice(context, listener);
        ((Activity) context).addContentView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (listener != null) listener.onVisibilityChanged(true);
    }

    private int dp(float dp) {
        // Truncates toward zero: 20dp at density 2.625 gives 52.5, stored as 52.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    int getLogoLayoutSize() { return dp(20); }
    int getIconSize(boolean hideIcon) { return dp(hideIcon ? 12 : 16); }
    int getIconMargin() { return dp(2); }
    int getIconVerticalMargin() { return dp(4); }
    int getTextLayoutWidth() { return dp(110); }
    int getTextLayoutHeight() { return dp(20); }
    int getTextLeftMargin() { return dp(4); }
    int getTextBottomMargin() { return dp(2); }
    int getTextRightMargin() { return dp(2); }
    /**
     * Goes through dp(), so the radius is always a whole number of pixels.
     */
    float getCornerRadius() { return dp(10); }
    boolean hasIcon() { return icon != null; }
    Bitmap getIcon() { return icon; }
    String getInfoHtml() { return infoHtml; }
}
