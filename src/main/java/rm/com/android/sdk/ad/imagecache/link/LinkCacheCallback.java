/*
 * Wraps a cache listener as a Runnable, so that its ad-received callback can be handed to anything
 * that runs Runnables; run calls only onRmAdReceived.
 */
package rm.com.android.sdk.ad.imagecache.link;

import rm.com.android.sdk.RmListener;

class LinkCacheCallback implements Runnable {

    final LinkCacher owner;
    final RmListener.Cache listener;

    LinkCacheCallback(LinkCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
