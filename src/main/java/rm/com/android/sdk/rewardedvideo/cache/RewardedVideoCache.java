/*
 * Fetches and caches a rewarded-video ad for a zone, then tells the listener on the main thread
 * whether an ad for that zone is now in AdCache. Success is judged by what the cache holds, not by
 * whether this attempt threw.
 */
package rm.com.android.sdk.rewardedvideo.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.network.CacheMarker;
import rm.com.android.sdk.core.CacheFailureNotifier;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.core.exception.AdSdkException;

public class RewardedVideoCache {
    private final String cachingMessage = "Caching RewardedVideo ad...";
    private final String cachingFailedMessage = "Caching RewardedVideo failed for unkown reason";

    /**
     * An AdSdkException keeps its own text through toString, while any other exception is reported
     * and replaced by the generic message. notifyCacheResult runs in every case, and on success
     * errorMessage stays null.
     */
    public void cacheRewardedVideo(final Context context, final String zoneId, final RmListener.Cache listener) {
        Logger.info(cachingMessage);
        String errorMessage = null;
        try {
            String cacheResponse = new CacheRequest().requestAd(context, Rm.AdUnit.REWARDED_VIDEO, zoneId);

            new CacheResponseHandler(context).handleCacheResponse(cacheResponse, zoneId, listener);
        } catch (AdSdkException e) {
            errorMessage = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setLocation("cache").setKey(zoneId).build().report();
            errorMessage = cachingFailedMessage;
        }
        notifyCacheResult(zoneId, errorMessage, listener);
    }

    private void notifyCacheResult(final String zoneId, final String errorMessage, final RmListener.Cache listener) {
        // The zone is marked done before any notification, whatever the outcome.
        CacheMarker.markRewardedVideoDone(zoneId);

        // An ad stored by an earlier fetch also counts as success, even when this attempt failed.
        if (AdCache.getInstance().hasRewardedVideo(zoneId)) {
            if (listener != null) {
                // the listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new CacheSuccessNotifier(this, listener));

                // The T3 timing is recorded only when a listener was supplied.
                TimingTracker.recordTiming(Rm.AdUnit.REWARDED_VIDEO, zoneId, CacheTier.T3, System.currentTimeMillis());
            }

            Logger.info("RewardedVideo successfully cached");
        } else {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new CacheFailureNotifier(listener, errorMessage));
            }

            Logger.error(errorMessage);
        }
    }
}
