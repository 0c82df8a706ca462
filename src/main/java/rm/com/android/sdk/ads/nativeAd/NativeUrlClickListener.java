/*
 * Passes a tap on a native ad view to the ad controller's handleClick, with the URL fixed when
 * this listener was made.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.View;

class NativeUrlClickListener implements View.OnClickListener {

    final RMNativeViewStandard nativeView;
    final String url;

    NativeUrlClickListener(RMNativeViewStandard nativeView, String url) {
        this.nativeView = nativeView;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        nativeView.adController.handleClick(url);
    }
}
