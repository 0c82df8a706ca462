/*
 * Shows a banner that requests an ad on a background thread, parses the answer on the main thread,
 * and replaces its only child with a WebView, an ImageView or a TextView. loadAd() fetches and
 * also schedules the next loadAd() through the shared refresh runnable on the main handler, so the
 * cycle repeats until stopAd() removes it. A "refresh" value in an answer reschedules that timer.
 * A static flag follows window attachment, and errors go to the AdHandler.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.core.AdListener.ErrorType;
import com.adsdk.core.Url.UrlKey;
import com.adsdk.vpaid.ImageDownloadTask;
import com.adsdk.vpaid.ImageLoadListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The banner: asks the ad server for a banner of its size and type, shows it (an image, a text or rich media) with
 * its animation, opens its link in BrowserActivity on a tap, and loads the next one every REFRESH_AD seconds or as
 * the answer says. Only one is on screen at a time.
 */
public final class AdView extends AdViewBase {
    /**
     * Shared by all banners: it is set on attach and cleared on detach, so with two banners the
     * last event decides its value.
     */
    private static boolean showing;
    private final String adViewData;
    private final AdHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance, so removeCallbacks(refresh) in updateTimer() and stopAd() can
     * cancel the pending reload.
     */
    private final Runnable refresh = this::loadAd;
    private JSONObject ad;

    AdView(Activity activity, String adViewData, AdHandler handler) {
        super(activity);
        this.adViewData = adViewData;
        this.handler = handler;
        // A failure while setting up or starting the first request is logged rather than thrown,
        // so the view is still created.
        try {
            init();
            loadAd();
        } catch (Exception e) {
            AdLogger.error("Banner failed", e);
        }
    }

    static boolean isAdShowing() {
        return showing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the pending reload; without it the main handler would keep calling
        // loadAd() for a view that is no longer on screen.
        showing = false;
        stopAd();
        super.onDetachedFromWindow();
    }

    @Override
    protected void init() {
        cWidth = getAdWidth();
        cHeight = getAdHeight();
        setBackgroundColor(BACKGROUND_COLOR_DEFAULT);
    }

    private boolean tablet() {
        // Uses the same 600dp smallest-width cutoff as LayoutUtils.getBannerHeight().
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    protected int getAdWidth() {
        return tablet() ? BANNER_WIDTH_TABLET : BANNER_WIDTH_MOBILE;
    }

    @Override
    protected int getAdHeight() {
        return tablet() ? BANNER_HEIGHT_TABLET : BANNER_HEIGHT_MOBILE;
    }

    @Override
    public void loadAd() {
        getAd();
        // Schedules the next load at REFRESH_AD seconds right away; parseAd() replaces this delay
        // when the answer carries "refresh".
        updateTimer(REFRESH_AD);
    }

    @Override
    protected void getAd() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("placement_type", placementType);
        params.put("banner_type", bannerType);
        params.put("width", cWidth);
        params.put("height", cHeight);
        params.put("placement_id", AdConfig.getPlacementId());
        // The key is sent only in test mode; otherwise it is absent from the request.
        if (isTestMode) params.put("sdk_test", 1);
        new Thread(new HttpRequest(getContext(), new ResponseCallback<String>() {
            @Override
            public void request() {
            }

            @Override
            public void onResponse(boolean isError, String result) {
                // The answer arrives on the request thread, so parsing and view changes move to
                // the main thread.
                main.post(() -> {
                    try {
                        if (isError) throw new Exception(result);
                        JSONObject json = new JSONObject(result);
                        parseAd(json, json.optString("type"));
                    } catch (Exception e) {
                        // An error answer gives NETWORK with its error text; a JSON or view
                        // failure gives INTERNAL with the exception message.
                        handler.onError(isError ? ErrorType.NETWORK : ErrorType.INTERNAL, e.getMessage());
                    }
                });
            }
        }, params, Url.getUrl(UrlKey.banner, adViewData), 0L, true), "Banner").start();
    }

    @Override
    protected void parseAd(JSONObject response, String adType) {
        ad = response;
        // Resizes only when "width" is present; a missing "height" then reads as 0 through optInt.
        if (response.has("width")) resizeBanner(response.optInt("width"), response.optInt("height"));
        if (BANNER_TYPE_RICH_MEDIA.equals(adType)) loadRichMediaAd();
        else loadBannerAd();
        // Replaces the REFRESH_AD timer: with "refresh": 30 the next load runs 30 seconds after
        // this answer.
        if (response.has("refresh")) updateTimer(response.optInt("refresh"));
    }

    @Override
    protected void loadRichMediaAd() {
        WebView web = new WebView(getContext());
        // Passes null as the base URL and the history URL; the HTML is loaded as UTF-8 text.
        web.loadDataWithBaseURL(null, ad.optString("html"), "text/html", "UTF-8", null);
        show(web);
    }

    @Override
    protected void loadBannerAd() {
        View view;
        // Any type other than image, including a missing one, is shown as text.
        if (BANNER_TYPE_IMAGE.equals(ad.optString("type"))) {
            ImageView image = new ImageView(getContext());
            new ImageDownloadTask(ad.optString("image"), new ImageLoadListener() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onImageLoaded(boolean loaded, Object bitmap) {
                    // When the download fails, the ImageView stays empty but still takes taps.
                    if (loaded) image.setImageBitmap((android.graphics.Bitmap) bitmap);
                }
            }).execute();
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(ad.optString("text"));
            text.setTextColor(TEXT_COLOR_DEFAULT);
            text.setGravity(Gravity.CENTER);
            view = text;
        }
        String url = ad.optString("url");
        // url is read once here, so a tap opens the link of the ad that built this view, even
        // after ad is replaced.
        view.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("url", url)));
        show(view);
    }

    private void show(View view) {
        // Removing the old children first keeps exactly one ad view inside the banner.
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Animation in = createAnimation(false);
        // createAnimation may return null; the view then appears without animation.
        if (in != null) view.startAnimation(in);
    }

    @Override
    public void stopAd() {
        main.removeCallbacks(refresh);
    }

    @Override
    protected void resizeBanner(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params, for example before the view is added to a parent, the size from
        // the answer is ignored.
        if (params == null) return;
        float density = getResources().getDisplayMetrics().density;
        // Server sizes are taken as dp: a width of 320 at density 3.0 becomes 960px.
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        setLayoutParams(params);
    }

    @Override
    protected void updateTimer(int seconds) {
        main.removeCallbacks(refresh);
        // Removing first keeps at most one pending reload; seconds is widened to long before it is
        // multiplied.
        main.postDelayed(refresh, seconds * 1000L);
    }
}
