/*
 * Logs each VPAID script together with the value evaluateJavascript returned; the script is read
 * from the runner that created this logger.
 */
package com.adsdk.vpaid;

import android.webkit.ValueCallback;

final class VpaidLayoutScriptResultLogger implements ValueCallback<String> {
    final VpaidLayoutScriptRunner closure;

    VpaidLayoutScriptResultLogger(VpaidLayoutScriptRunner closure) {
        this.closure = closure;
    }

    @Override
    public void onReceiveValue(String value) {
        SdkLog.debug("VPAID " + closure.script + " -> " + value);
    }
}
