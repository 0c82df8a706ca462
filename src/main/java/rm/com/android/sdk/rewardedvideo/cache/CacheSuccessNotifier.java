/*
 * Runnable that, when run, calls onRmAdReceived on the cache listener it was given, so the success
 * call can be posted to another thread.
 */
package rm.com.android.sdk.rewardedvideo.cache;

import rm.com.android.sdk.RmListener;

class CacheSuccessNotifier implements Runnable {

    final RewardedVideoCache owner;
    final RmListener.Cache listener;

    CacheSuccessNotifier(RewardedVideoCache owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
