/*
 * A tap reports a click through the native view's ad controller; nothing is closed or hidden here.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.View;

class NativeCloseListener implements View.OnClickListener {

    final RMNativeViewStandard nativeView;

    NativeCloseListener(RMNativeViewStandard nativeView) {
        this.nativeView = nativeView;
    }

    @Override
    public void onClick(View v) {
        nativeView.adController.reportClick();
    }
}
