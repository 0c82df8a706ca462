/*
 * Passes MRAID view events on to a native ad view. A close releases the view, an error goes to its
 * controller, and a navigation records a timing, then runs a click or close listener built by the
 * view.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.mraid.MraidView;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.TimingTracker;

class NativeViewCallback implements MraidView.MraidListener {
    final RMNativeViewStandard view;
    final String placementId;

    NativeViewCallback(RMNativeViewStandard view, String placementId) {
        this.view = view;
        this.placementId = placementId;
    }

    @Override
    public void onClose() {
        view.release();
    }

    @Override
    public void onError(Integer errorCode, String message, String url) {
        view.adController.onError(errorCode, message, url);
    }

    @Override
    public void onNavigate(String path, boolean isClickUrl, boolean origin) {
        TimingTracker.recordTiming(Rm.AdUnit.NATIVE, placementId, CacheTier.T7, System.currentTimeMillis());
        // A click URL yields the close listener, and any other path yields a URL click listener;
        // either is invoked at once with a null view.
        View.OnClickListener listener = isClickUrl ? view.createCloseListener() : view.createClickListener(path);
        listener.onClick(null);
    }
}
