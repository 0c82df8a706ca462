/*
 * Fallback before KitKat: runs the runner's script by loading it as a javascript: URL, which
 * returns no result.
 */
package com.adsdk.vpaid;

final class VpaidLayoutScriptUrlLoader implements Runnable {
    final VpaidLayoutScriptRunner closure;

    VpaidLayoutScriptUrlLoader(VpaidLayoutScriptRunner closure) {
        this.closure = closure;
    }

    @Override
    public void run() {
        closure.view.loadUrl("javascript:" + closure.script);
    }
}
