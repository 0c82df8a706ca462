/*
 * A Runnable that, when run, reports onRmAdReceived to the cache listener; it never reports a
 * failure.
 */
package rm.com.android.sdk.ad.imagecache.interstitial;

import rm.com.android.sdk.RmListener;

class InterstitialCacheCallback implements Runnable {

    final InterstitialCacher owner;
    final RmListener.Cache listener;

    InterstitialCacheCallback(InterstitialCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
