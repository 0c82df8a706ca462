/*
 * Process-wide singleton map from placement id to the show listener registered for it. It is
 * backed by a ConcurrentHashMap, so different threads can put and get at the same time without
 * extra locking.
 */
package rm.com.android.sdk.internal.network;

import java.util.concurrent.ConcurrentHashMap;

import rm.com.android.sdk.RmListener;

/** The show listener of each placement, from {@code Rm.show} to the ad's activity. */
public class ShowListeners {

    private static final ShowListeners instance = new ShowListeners();
    private final ConcurrentHashMap<String, RmListener.Show> listeners = new ConcurrentHashMap<>();

    public static ShowListeners getInstance() {
        return instance;
    }

    public void putListener(String placementId, RmListener.Show listener) {
        // ConcurrentHashMap rejects null values, so a null listener removes the placement's entry
        // instead of being stored.
        if (listener == null) listeners.remove(placementId);
        else listeners.put(placementId, listener);
    }

    public RmListener.Show getListener(String placementId) {
        // ConcurrentHashMap also rejects null keys, so a null id returns null here without
        // reaching the map.
        return placementId == null ? null : listeners.get(placementId);
    }
}
