/*
 * Lays out a single banner creative, either an ImageView for bitmaps or an MraidView for HTML,
 * centred inside a RelativeLayout. initialize sizes the slot and then asks the BannerAdLoader to
 * display. The loader calls back showImageAd or loadWebAd, which use the adWidth and adHeight
 * computed just before. computeSize keeps the reference aspect ratio, 320x50 on phones or 728x90
 * on tablets, and fits it into the view's own layout params, then the parent's size, then the
 * screen's shorter side. hide and release remove the child views, and show re-adds the stored ad
 * view.
 */
package rm.com.android.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.MraidView;

public class RMBannerView extends RelativeLayout {

    /**
     * The single child that shows the creative. It is kept after hide so that show can add it
     * again.
     */
    View adView;
    boolean visible;
    /**
     * The HTML markup that is shown.
     */
    String html;

    private Activity activity;
    private boolean ready;
    private float screenWidth, screenHeight;
    private int orientation;
    private int adWidth, adHeight;
    /**
     * Static, so every RMBannerView shares one reference size. Each computeSize call overwrites it
     * through updateBannerSize.
     */
    private static float bannerWidth = 320, bannerHeight = 50;
    RMBannerView currentBanner;
    BannerAdLoader adLoader;

    public RMBannerView(final Activity context, final BannerAdLoader adLoader) {
        super(context);
        activity = context;
        this.adLoader = adLoader;
    }

    /**
     * Returns the platform navigation bar height in pixels, or 0 when that dimension resource is
     * not found (its id is 0).
     */
    private float getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        float result = 0;
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    View.OnClickListener createClickListener(final String url) {
        return new UrlClickListener(this, url);
    }

    private void applyLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adWidth, adHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 0, 0, 0);
        adView.setLayoutParams(lp);
    }

    /**
     * Fits the reference ratio into the first bounds available. With 320x50 and layout params of
     * 640x200, height = 50*640/320 = 100, which fits, so the ad is 640x100. With 640x80 instead,
     * 100 > 80, so height becomes 80 and width becomes 320*80/50 = 512.
     */
    private void computeSize() {
        updateBannerSize();
        if (getLayoutParams() != null && getLayoutParams().width > 0 && getLayoutParams().height > 0) {
            float width = getLayoutParams().width;
            float height = bannerHeight * width / bannerWidth;
            if (height > getLayoutParams().height) {
                height = getLayoutParams().height;
                width = bannerWidth * height / bannerHeight;
            }
            adWidth = (int) width;
            adHeight = (int) height;
        } else if (getParent() != null) {
            View parentView = (View) getParent();
            if (parentView.getHeight() > 0 && parentView.getWidth() > 0) {
                float width = parentView.getWidth();
                float height = bannerHeight * width / bannerWidth;
                if (height > parentView.getHeight()) {
                    height = parentView.getHeight();
                    width = bannerWidth * height / bannerHeight;
                }
                adWidth = (int) width;
                adHeight = (int) height;
            } else if (parentView.getWidth() > 0) {
                float width = parentView.getWidth();
                float height = bannerHeight * width / bannerWidth;
                adHeight = (int) height;
                adWidth = (int) width;
            } else if (parentView.getHeight() > 0) {
                float height = parentView.getHeight();
                float width = bannerWidth * height / bannerHeight;
                adWidth = (int) width;
                adHeight = (int) height;
            } else {
                float size = Math.min(screenHeight, screenWidth);
                adWidth = (int) size;
                adHeight = (int) (bannerHeight * size / bannerWidth);
            }
        } else {
            float size = Math.min(screenHeight, screenWidth);
            adWidth = (int) size;
            adHeight = (int) (bannerHeight * size / bannerWidth);
        }
    }

    private void addLayoutListener(final boolean addReloader) {
        if (adView != null) {
            ViewTreeObserver vto = adView.getViewTreeObserver();
            if (vto != null) {
                // The addReloader given to BannerLayoutListener comes from the caller: false for
                // image ads and true for web ads.
                vto.addOnGlobalLayoutListener(new BannerLayoutListener(this, addReloader));
            }
        }
    }

    final View.OnClickListener createReloadListener(final boolean addMask) {
        return new ReloadClickListener(this, addMask);
    }

    private void updateBannerSize() {
        if (isTablet()) {
            bannerWidth = 728;
            bannerHeight = 90;
        } else {
            bannerWidth = 320;
            bannerHeight = 50;
        }
    }

    /**
     * Children are removed at once. The rest of the clearing runs in a ClearAdRunnable posted to
     * the main looper, and only when an ad view exists.
     */
    private void clearAd(final boolean shouldReloadBanner) {
        removeAllViews();
        if (adView != null) {
            new Handler(Looper.getMainLooper()).post(new ClearAdRunnable(this, shouldReloadBanner));
        }
    }

    /**
     * Counts as a tablet when the shorter screen side in dp plus the navigation bar height in dp
     * reaches 600. For example, 1200 px at density 2 is already 600 dp.
     */
    private boolean isTablet() {
        updateScreenSize();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dpWidth = screenWidth / metrics.density;
        float dpHeight = screenHeight / metrics.density;
        float diagonalSize = Math.min(dpWidth, dpHeight) + getNavigationBarHeight(activity) / metrics.density;
        return diagonalSize >= 600;
    }

    private void updateScreenSize() {
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public void showImageAd(final Bitmap bitmap, final boolean addReloader) {
        adView = new ImageView(activity);
        ((ImageView) adView).setImageBitmap(bitmap);
        applyLayoutParams();
        adView.setOnClickListener(createReloadListener(addReloader));
        addView(adView);
        // The click listener gets the caller's addReloader, but the layout listener always gets
        // false for image ads.
        addLayoutListener(false);
    }

    public void loadWebAd(final String html, final String adUnitId, final boolean addReloader) {
        this.html = html;
        // The html field is set first, and the MraidView receives this view when it is
        // constructed.
        adView = new MraidView(activity, RMBannerView.this, Rm.AdUnit.BANNER, adUnitId, addReloader, new BannerWebViewListener(this, adUnitId));
        applyLayoutParams();
        this.setGravity(RelativeLayout.CENTER_IN_PARENT);
        this.setPadding(0, 0, 0, 0);
        addView(adView);
        addLayoutListener(true);
    }

    /**
     * Resets the flags and computes the size before calling the loader, because showImageAd and
     * loadWebAd apply adWidth and adHeight straight away.
     */
    public void initialize(final boolean addReloader) {
        currentBanner = RMBannerView.this;
        visible = false;
        ready = false;
        computeSize();
        setBackgroundColor(Color.TRANSPARENT);
        adLoader.displayAd(this, addReloader);
        orientation = getResources().getConfiguration().orientation;
    }

    public void setAutoShow(boolean autoShow) {
        // Only true does anything: it initializes without the reloader.
        if (autoShow) initialize(false);
    }

    /**
     * Hides the banner from the view.
     */
    public void hide() {
        clearAd(false);
    }

    public void release() {
        // The same as hide, except that true is passed on to ClearAdRunnable.
        // BannerWebViewListener calls this when the MRAID ad closes.
        clearAd(true);
    }

    /**
     * If the banner is hidden, this resumes its visibility.
     */
    public void show() {
        // Re-adds the last ad view, and does nothing if no ad was ever shown.
        if (adView != null) {
            removeAllViews();
            addView(adView);
        }
    }
}
