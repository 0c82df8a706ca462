/*
 * Wraps a cache listener as a Runnable, so that its ad-received callback can be handed to anything
 * that runs Runnables; run calls only onRmAdReceived.
 */
package rm.com.android.sdk.ad.imagecache.nativead;

import rm.com.android.sdk.RmListener;

class NativeCacheCallback implements Runnable {

    final NativeCacher owner;
    final RmListener.Cache listener;

    NativeCacheCallback(NativeCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
