/*
 * Bridges MraidView callbacks from a web-mode FullscreenView back to its FullscreenAd, reached
 * through the view's listener field. A close dismisses the ad. A load error is reported both to
 * the host and to ErrorReport. Navigation is routed to the view's close listener or its click-URL
 * listener.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.ads.mraid.MraidView;

class FullscreenViewListener implements MraidView.MraidListener {

    final FullscreenView fullscreenView;
    final String placementId;

    FullscreenViewListener(FullscreenView fullscreenView, String placementId) {
        this.fullscreenView = fullscreenView;
        this.placementId = placementId;
    }

    @Override
    public void onClose() {
        // The ad listener may be absent; the activity check runs regardless.
        if (fullscreenView.listener != null) {
            fullscreenView.listener.onDismiss();
        }
        if (fullscreenView.activity instanceof RmInterstitial) {
            fullscreenView.activity.finish();
        }
    }

    @Override
    public void onError(Integer code, String description, String url) {
        // A new Exception is created so ErrorReport gets a stack trace; the location string
        // carries the web view error code.
        fullscreenView.listener.onWebViewError(code, description, url);
        new ErrorReport.Builder(new Exception())
                .setLocation("onrmWebViewFailed " + code)
                .setAdUnit(Rm.AdUnit.INTERSTITIAL)
                .setUrl(url)
                .build().report();
    }

    @Override
    public void onNavigate(String link, boolean isClickUrl, boolean origin) {
        TimingTracker.recordTiming(Rm.AdUnit.INTERSTITIAL, placementId, CacheTier.T7, System.currentTimeMillis());
        // When isClickUrl is true the close listener runs, and otherwise a click listener is built
        // for the link. Either one is invoked directly with a null View, so neither may rely on
        // its argument.
        View.OnClickListener navigateListener = isClickUrl ? fullscreenView.closeClickListener() : fullscreenView.clickListenerFor(link);
        navigateListener.onClick(null);
    }
}
