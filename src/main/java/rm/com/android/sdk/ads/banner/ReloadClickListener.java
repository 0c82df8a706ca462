/*
 * Forwards a tap on any view it is set on to the loader's onBannerClicked; addReloader does not
 * change what onClick does.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final RMBannerView banner;
    final boolean addReloader;

    ReloadClickListener(RMBannerView banner, boolean addReloader) {
        this.banner = banner;
        this.addReloader = addReloader;
    }

    @Override
    public void onClick(View v) {
        banner.adLoader.onBannerClicked();
    }
}
