/*
 * A click listener that ignores the clicked view and calls closeWebView on the ad view itself.
 */
package rm.com.android.sdk.ads.mraid;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
    final MraidView adView;

    ExpandClickListener(MraidView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        adView.closeWebView(adView);
    }
}
