/*
 * Passes a tap on a banner view to the loader's handleClick, with the URL fixed when this listener
 * was made.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

class UrlClickListener implements View.OnClickListener {

    final RMBannerView banner;
    final String url;

    UrlClickListener(RMBannerView banner, String url) {
        this.banner = banner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        banner.adLoader.handleClick(url);
    }
}
