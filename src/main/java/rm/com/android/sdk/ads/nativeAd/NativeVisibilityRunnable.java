/*
 * Sets the wrapped native ad's view to VISIBLE or GONE when run; GONE also frees the view's layout
 * space, unlike INVISIBLE.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.view.View;

class NativeVisibilityRunnable implements Runnable {

    final RMNativeViewStandard nativeView;
    final boolean visible;

    NativeVisibilityRunnable(RMNativeViewStandard nativeView, boolean visible) {
        this.nativeView = nativeView;
        this.visible = visible;
    }

    @Override
    public void run() {
        nativeView.view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
