/*
 * Caches a banner ad for a placement key in two steps: it fetches ad information from the ad
 * server, then caches the banner from that information. cacheBanner runs both steps and always
 * ends in onCacheResult, whether they succeed or throw. onCacheResult judges success by whether
 * AdCache now holds a banner for the key, not by whether an exception occurred. Listener callbacks
 * are posted to the main looper so they run on the UI thread.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.network.CacheMarker;
import rm.com.android.sdk.core.CacheFailureNotifier;
import rm.com.android.sdk.core.CacheTier;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.core.ErrorReport;

public class BannerCache {

    private final String startMessage = "Caching Banner ad...";
    private final String failureMessage = "Caching Banner failed for unkown reason";

    /**
     * The key is marked done before the check, so the marker is updated on both the success and
     * the failure path. If no banner is cached and no exception set an error message, errorMessage
     * is null and that null goes to the failure notifier and the logger.
     */
    private void onCacheResult(String placementKey, String errorMessage, RmListener.Cache cacheListener) {

        CacheMarker.markBannerDone(placementKey);

        if (AdCache.getInstance().hasBanner(placementKey)) {
            if (cacheListener != null) {
                new Handler(Looper.getMainLooper()).post(new CacheSuccessTask(this, cacheListener));
                // The T3 timing is recorded only when a listener was supplied.
                TimingTracker.recordTiming(Rm.AdUnit.BANNER, placementKey, CacheTier.T3, System.currentTimeMillis());
            }
            Logger.info("Banner successfully cached");
        } else {
            if (cacheListener != null) {
                new Handler(Looper.getMainLooper()).post(new CacheFailureNotifier(cacheListener, errorMessage));
            }
            Logger.error(errorMessage);
        }
    }

    public void cacheBanner(Context context, String key, RmListener.Cache listener) {

        Logger.info(startMessage);

        String errorMessage = null;
        try {
            // Call ad server to get ad information
            BannerInfoTask bannerInfoTask = new BannerInfoTask();
            String adInfo = bannerInfoTask.fetch(context, Rm.AdUnit.BANNER, key);
            // Cache the banner from the information retrieved by the ad server.
            BannerCacheTask bannerCacheTask = new BannerCacheTask(context);
            bannerCacheTask.cache(adInfo, key, listener);
        } catch (AdSdkException exception) {
            errorMessage = exception.toString();
        } catch (Exception e) {
            errorMessage = failureMessage;
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.BANNER).setLocation("cache").setKey(key).build().report();
        }
        onCacheResult(key, errorMessage, listener);
    }
}
