/*
 * Holds the arguments of one native-ad cache request and, when run, passes them to a new
 * NativeCacher. Because it is a Runnable, the request can be handed to another thread. Width and
 * height are Integer objects, so either may be null.
 */
package rm.com.android.sdk.core;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.imagecache.nativead.NativeCacher;

class NativeCacheRunnable implements Runnable {

    final AdManager adManager;
    final Rm.Native type;
    final String placementId;
    final Integer width, height;
    final RmListener.Cache listener;

    NativeCacheRunnable(AdManager adManager, Rm.Native type, String placementId, Integer width, Integer height, RmListener.Cache listener) {
        this.adManager = adManager;
        this.type = type;
        this.placementId = placementId;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        // AdManager.appContext is read when run is called, not when the object is built, so it has
        // to be set by then.
        new NativeCacher().cache(AdManager.appContext, type, placementId, width, height, listener);
    }
}
