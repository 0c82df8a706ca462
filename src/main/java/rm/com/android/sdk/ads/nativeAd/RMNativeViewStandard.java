/*
 * A RelativeLayout that shows an HTML native ad in an MraidView sized to a banner aspect ratio,
 * 728x90 on tablets and 320x50 otherwise. initialize() computes the size and then asks the
 * controller to attach this view, which calls showAd with the cached HTML. showAd builds the
 * MraidView with a NativeViewCallback, applies the size and registers a layout listener. hide and
 * release post visibility changes to the main thread.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.MraidView;

public class RMNativeViewStandard extends RelativeLayout {

    RMNativeAdController adController;
    String html;
    View view;
    private final String modelNullMessage = "Couldn't retrieve Native Ad model from storage";
    private RMNativeViewStandard parent;
    private Activity activity;

    /**
     * These are static and rewritten by updateBaseSize, so the base size chosen by the latest call
     * is shared by all instances.
     */
    private static float AD_BASE_WIDTH = 320;
    private static float AD_BASE_HEIGHT = 50;
    private boolean isTablet;
    private int width, height;

    public RMNativeViewStandard(Activity activity, RMNativeAdController adController) {
        super(activity);
        this.activity = activity;
        this.adController = adController;
    }

    public void initialize() {
        this.parent = this;

        // The size must be computed before attachView, because attachView may call showAd, which
        // builds layout params from width and height.
        cached = isTablet = false;
        calculateSize();

        adController.attachView(this);
    }

    /**
     * Besides returning the answer, this stores the screen's pixel width and height in screenWidth
     * and screenHeight, which calculateSize falls back on. The smaller side in dp plus the
     * navigation bar height in dp must reach 600. For example, a 1080x1920 screen at density 3
     * gives 360, plus 48 for a 144-pixel bar, which makes 408 and not a tablet.
     */
    private boolean isTablet() {

        DisplayMetrics dm = new DisplayMetrics();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float minWidth = Math.min(screenWidth / dm.density, screenHeight / dm.density);
        minWidth += getNavigationBarHeight(activity) / dm.density;

        return minWidth >= 600;
    }

    private float getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        // Looks up the platform's own navigation bar dimension; a missing resource gives id 0 and
        // so a height of 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private void calculateSize() {
        updateBaseSize();

        // Fits the base aspect ratio inside positive layout params. With base 320x50 and params
        // 640x200 the height is 100, giving 640x100. With params 640x80 a height of 100 is too
        // tall, so it becomes 80 and the width 512.
        if (getLayoutParams() != null && getLayoutParams().width > 0 && getLayoutParams().height > 0) {
            float width = getLayoutParams().width;
            float height = AD_BASE_HEIGHT * width / AD_BASE_WIDTH;
            if (height > getLayoutParams().height) {
                height = getLayoutParams().height;
                width = AD_BASE_WIDTH * height / AD_BASE_HEIGHT;
            }

            this.width = (int) width;
            this.height = (int) height;
        } else if (getParent() != null) {
            View parentView = (View) getParent();
            if (parentView.getHeight() > 0 && parentView.getWidth() > 0) {
                float width = parentView.getWidth();
                float height = AD_BASE_HEIGHT * width / AD_BASE_WIDTH;
                if (height > parentView.getHeight()) {
                    height = parentView.getHeight();
                    width = AD_BASE_WIDTH * height / AD_BASE_HEIGHT;
                }

                this.width = (int) width;
                this.height = (int) height;
            } else if (parentView.getWidth() > 0) {
                float width = parentView.getWidth();
                this.height = (int) (AD_BASE_HEIGHT * width / AD_BASE_WIDTH);
                this.width = (int) width;
            } else if (parentView.getHeight() > 0) {
                float height = parentView.getHeight();
                this.width = (int) (AD_BASE_WIDTH * height / AD_BASE_HEIGHT);
                this.height = (int) height;
            } else {
                // With no measured parent size, the smaller screen side becomes the width, so 1080
                // gives 1080x168 at base 320x50.
                float overlapWidth = Math.min(screenWidth, screenHeight);
                this.width = (int) overlapWidth;
                this.height = (int) (AD_BASE_HEIGHT * overlapWidth / AD_BASE_WIDTH);
            }
        } else {
            float overlapWidth = Math.min(screenWidth, screenHeight);
            this.width = (int) overlapWidth;
            this.height = (int) (AD_BASE_HEIGHT * overlapWidth / AD_BASE_WIDTH);
        }
    }

    private void updateBaseSize() {
        if (isTablet()) {
            AD_BASE_WIDTH = 728;
            AD_BASE_HEIGHT = 90;
        } else {
            AD_BASE_WIDTH = 320;
            AD_BASE_HEIGHT = 50;
        }
    }

    public void showAd(String html, String uniqueId, boolean useCloseButton) {
        this.html = html;
        view = new MraidView(activity, this, Rm.AdUnit.NATIVE, uniqueId, useCloseButton, new NativeViewCallback(this, uniqueId));
        applyLayoutParams();
        setGravity(CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        addView(view);

        addLayoutListener(true);
    }

    private void applyLayoutParams() {
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(CENTER_HORIZONTAL);
        view.setLayoutParams(params);
    }

    boolean cached;
    private float screenWidth, screenHeight;

    private void addLayoutListener(boolean disableLayout) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new NativeLayoutListener(this, disableLayout));
        }
    }

    public void hide() {
        postVisibility(false);
    }

    public void release() {
        postVisibility(true);
    }

    /**
     * Does nothing before showAd has created the view. Otherwise NativeVisibilityRunnable applies
     * the change on the main thread, with hide passing false and release passing true.
     */
    private void postVisibility(final boolean visible) {
        if (view != null) {
            new Handler(Looper.getMainLooper()).post(new NativeVisibilityRunnable(this, visible));
        }
    }

    /**
     * Clears every child and re-adds only the MraidView, which keeps the layout params set by
     * showAd.
     */
    public void show() {
        if (view != null) {
            removeAllViews();

            addView(view);
        }
    }

    View.OnClickListener createClickListener(final String url) {
        return new NativeUrlClickListener(this, url);
    }

    final View.OnClickListener createCloseListener() {
        return new NativeCloseListener(this);
    }
}
