/*
 * A Runnable that adds the ad view's close button to its activity's content view, sized buttonSize
 * by buttonSize pixels.
 */
package rm.com.android.sdk.ads.mraid;

import android.view.Gravity;
import android.widget.FrameLayout;

class CloseButtonPlacer implements Runnable {
    final MraidView adView;
    final int buttonSize;
    final int buttonMargin;

    CloseButtonPlacer(MraidView adView, int buttonSize, int buttonMargin) {
        this.adView = adView;
        this.buttonSize = buttonSize;
        this.buttonMargin = buttonMargin;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(buttonMargin, buttonMargin, 0, 0);
        params.gravity = Gravity.RIGHT;
        // These margins replace the ones set above: the left margin is screenWidth minus three
        // margins, so a width of 1080 and a margin of 20 give 1020, and the top stays
        // buttonMargin.
        params.setMargins((int) adView.screenWidth - buttonMargin * 3, buttonMargin, 0, 0);
        adView.activity.addContentView(adView.closeButton, params);
    }
}
