/*
 * A RelativeLayout that shows an interstitial either as an MRAID web view or as an
 * orientation-specific image, with a close button stacked on top. FullscreenAd fills it through
 * setImages or createWebContent. FullscreenViewListener reads the package-visible listener and
 * activity fields to call back into that ad. Once htmlContent is set the view stays in web mode,
 * and showImages then does nothing. Both paths end by registering a LayoutObserver, passed true
 * for web content and false for images.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.ads.mraid.MraidView;

public class FullscreenView extends RelativeLayout {

    /**
     * The current content child, which is an MraidView in web mode or an ImageView in image mode;
     * it is null until one is built.
     */
    View contentView;
    boolean ready;

    public RelativeLayout.LayoutParams closeButtonParams;
    public RelativeLayout.LayoutParams contentParams;
    public int closeButtonSize;

    String htmlContent;
    Bitmap portraitBitmap;
    Bitmap landscapeBitmap;
    Bitmap closeBitmap;
    FullscreenAd listener;
    Activity activity;

    public FullscreenView(Activity activity, FullscreenAd listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    View.OnClickListener clickListenerFor(String clickUrl) {
        return new ClickUrlListener(this, clickUrl);
    }

    /**
     * Called after the content is added so the button draws above it, since RelativeLayout draws
     * later children on top. Size and margin are dp values from DisplayUtil converted to pixels
     * for this screen.
     */
    private void addCloseButton(Bitmap closeBitmap) {
        ImageView closeView = new ImageView(this.activity);
        closeView.setImageBitmap(closeBitmap);
        closeView.setOnClickListener(new CloseButtonListener(this));

        closeButtonSize = DisplayUtil.dpToPx(this.activity, DisplayUtil.closeButtonSizeDp);
        closeButtonParams = new LayoutParams(closeButtonSize, closeButtonSize);

        int margin = DisplayUtil.dpToPx(this.activity, DisplayUtil.closeButtonMarginDp);
        closeButtonParams.rightMargin = margin;
        closeButtonParams.topMargin = margin;

        closeButtonParams.addRule(ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(ALIGN_TOP);

        addView(closeView, closeButtonParams);
    }

    /**
     * contentView must already be set; if the tree observer is null, no layout callback is
     * registered.
     */
    private void observeLayout(boolean ready) {
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new LayoutObserver(this, ready));
        }
    }

    private void centerContent() {
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_HORIZONTAL);
        contentView.setLayoutParams(params);
    }

    final View.OnClickListener closeClickListener() {
        return new CloseClickListener(this);
    }

    public RelativeLayout setImages(Bitmap portraitBitmap, Bitmap landscapeBitmap, Bitmap closeBitmap) {
        this.portraitBitmap = portraitBitmap;
        this.landscapeBitmap = landscapeBitmap;
        this.closeBitmap = closeBitmap;
        showImages();
        return this;
    }

    /**
     * The content is added before the close button so the button stays on top of the web view and
     * can be tapped.
     */
    public RelativeLayout createWebContent(String htmlContent, String placementId, Bitmap closeBitmap, boolean preLoad) {
        this.htmlContent = htmlContent;
        this.contentView = new MraidView(activity, this, Rm.AdUnit.INTERSTITIAL, placementId, preLoad, new FullscreenViewListener(this, placementId));
        centerContent();
        this.bringToFront();
        addView(this.contentView);
        addCloseButton(closeBitmap);
        observeLayout(true);
        return this;
    }

    /**
     * Posts the dismissal to the main looper so it can be requested from any thread; it does
     * nothing if no content has been built yet.
     */
    public void dismissOnMainThread() {
        if (contentView != null) {
            new Handler(Looper.getMainLooper()).post(new DismissRunnable(this));
        }
    }

    public void showImages() {

        // Web content is never replaced by images, so resumeAd leaves an HTML ad untouched.
        if (htmlContent != null && !htmlContent.isEmpty()) {
            return;
        }

        // Clearing first lets this run again, as on resume, without stacking duplicate images and
        // close buttons.
        removeAllViews();

        this.setBackgroundColor(0xdd000000);
        this.setGravity(Gravity.TOP);

        contentView = new ImageView(activity);
        ((ImageView) contentView).setScaleType(ImageView.ScaleType.FIT_XY);
        // Tapping the image uses the same close listener that FullscreenViewListener picks for
        // close-URL navigation.
        contentView.setOnClickListener(closeClickListener());

        int orientation = getResources().getConfiguration().orientation;
        // Orientations other than portrait and landscape leave the ImageView without a bitmap.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ((ImageView) contentView).setImageBitmap(portraitBitmap);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((ImageView) contentView).setImageBitmap(landscapeBitmap);
                break;
        }

        contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(contentView, contentParams);
        this.bringToFront();

        addCloseButton(closeBitmap);
        observeLayout(false);
    }
}
