package com.calnevel.assxqx4;

import android.os.Handler;

import com.adsdk.core.AdConfig.AdType;
import com.adsdk.core.AdListener.ErrorType;

/** Hands the SDK's events to the app's listener on the thread of the handler; no listener, no event. */
final class AdHandler {
    private final Handler handler;
    private final AdListener listener;

    AdHandler(Handler handler, AdListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    void onError(ErrorType type, String message) { post(() -> listener.onError(type, message)); }
    void onStatusError(int status, String message) { post(() -> listener.onStatusError(status, message)); }
    void onAdCached(AdType type) { post(() -> listener.onAdCached(type)); }
    void onAdClosed() { post(listener::onAdClosed); }

    private void post(Runnable r) {
        if (listener != null) handler.post(r);
    }
}
