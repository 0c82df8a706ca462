/*
 * A click listener that collapses the expanded MRAID ad by passing the clicked view to
 * closeExpanded, then logs the touch.
 */
package rm.com.android.sdk.ads.mraid;

import android.view.View;

import rm.com.android.sdk.core.Logger;

class CloseClickListener implements View.OnClickListener {

    final MraidView adView;

    CloseClickListener(MraidView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        adView.closeExpanded(view);
        Logger.log("close touched!");
    }
}
