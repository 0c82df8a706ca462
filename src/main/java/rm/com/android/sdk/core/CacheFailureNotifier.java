/*
 * Runnable that, when run, hands its message to the cache listener's onRmAdNotReceived, so a
 * failure can be reported from another thread.
 */
package rm.com.android.sdk.core;

import rm.com.android.sdk.RmListener;

public class CacheFailureNotifier implements Runnable {

    final RmListener.Cache listener;
    final String message;

    public CacheFailureNotifier(RmListener.Cache listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.onRmAdNotReceived(message);
    }
}
