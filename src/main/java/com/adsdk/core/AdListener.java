package com.adsdk.core;

import com.adsdk.core.AdConfig.AdType;

/** What an app hears from the SDK. */
public interface AdListener {
    enum ErrorType { INTEGRATION, NETWORK, INTERNAL }

    void onError(ErrorType type, String message);
    void onStatusError(int status, String message);
    void onAdCached(AdType type);
    void onAdClosed();
}
