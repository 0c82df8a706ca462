package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.banner.click.ClickWebView;

/** The in-app browser of a banner click was closed: the banner stays as it is. */
class BannerOpenListener implements ClickWebView.CloseListener {

    final BannerAdLoader loader;

    BannerOpenListener(BannerAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onClose() {
    }
}
