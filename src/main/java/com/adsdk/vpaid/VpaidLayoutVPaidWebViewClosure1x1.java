package com.adsdk.vpaid;

import android.webkit.ValueCallback;

final class VpaidLayoutVPaidWebViewClosure1x1 implements ValueCallback<String> {
    final VpaidLayoutVPaidWebViewClosure closure;

    VpaidLayoutVPaidWebViewClosure1x1(VpaidLayoutVPaidWebViewClosure closure) {
        this.closure = closure;
    }

    @Override
    public void onReceiveValue(String value) {
        SdkLog.debug("VPAID " + closure.script + " -> " + value);
    }
}
