package rm.com.android.sdk.ads.fullscreen;

import rm.com.android.sdk.banner.click.ClickWebView;

/** The in-app browser opened by a click was closed: the ad is done. */
class ReloadOnClickListener implements ClickWebView.CloseListener {

    final FullscreenAd ad;

    ReloadOnClickListener(FullscreenAd ad) {
        this.ad = ad;
    }

    @Override
    public void onClose() {
        ad.onDismiss();
    }
}
