package com.adsdk.vpaid;

final class VpaidLayoutVPaidWebViewClosure1x2 implements Runnable {
    final VpaidLayoutVPaidWebViewClosure closure;

    VpaidLayoutVPaidWebViewClosure1x2(VpaidLayoutVPaidWebViewClosure closure) {
        this.closure = closure;
    }

    @Override
    public void run() {
        closure.view.loadUrl("javascript:" + closure.script);
    }
}
