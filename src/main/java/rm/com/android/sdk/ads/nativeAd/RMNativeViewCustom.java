package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;

/** A custom native ad: the app draws the {@link RMNativeAdObject} itself. */
public class RMNativeViewCustom {

    private final Activity activity;
    private final RMNativeAdController controller;

    public RMNativeViewCustom(Activity activity, RMNativeAdController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @SuppressWarnings("unchecked")
    public <T> T build() {
        return (T) controller.getAdObject();
    }
}
