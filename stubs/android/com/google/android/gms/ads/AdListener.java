// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by any registry here): the AdListener callbacks
// that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
