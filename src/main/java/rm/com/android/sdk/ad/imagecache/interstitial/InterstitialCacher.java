/*
 * Fetches one fullscreen ad for an ad id, lets InterstitialResponseParser parse and store it, then
 * reports the outcome. cache runs the fetch and parse on the calling thread and turns any
 * exception into a failure message. It always ends in finishCaching, which judges success by
 * looking in AdCache and posts the matching callback to the main thread.
 */
package rm.com.android.sdk.ad.imagecache.interstitial;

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
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.exception.AdSdkException;

/**
 * {@link InterstitialCacher} handles the Fullscreen fetching and caching.
 */
public class InterstitialCacher {

    private final String
        //  log messages
        cachingMessage = "Caching Fullscreen ad...",
        failMessage = "Caching Fullscreen failed for unkown reason";

    public InterstitialCacher() {
    }

    /**
     * Handles the UI callback and cleanup after caching request completes
     */
    private void finishCaching(String adId, String failMessage, final RmListener.Cache listener) {
        // The request is marked done before the result is checked, on success and on failure
        // alike. Success is read from the cache, not from failMessage: an image interstitial or a
        // video stored under adId both count, including one stored by an earlier request.
        CacheMarker.markInterstitialDone(adId);
        final boolean success = AdCache.getInstance().hasInterstitial(adId)
                || AdCache.getInstance().hasVideo(adId);

        if (success){
            if (listener != null){
                // Posted to the main looper so the listener runs on the main thread; the T3 timing
                // is recorded only when a listener was given.
                new Handler(Looper.getMainLooper()).post(new InterstitialCacheCallback(this, listener));
                TimingTracker.recordTiming(Rm.AdUnit.INTERSTITIAL, adId, CacheTier.T3, System.currentTimeMillis());
            }
            Logger.info("Fullscreen successfully cached");
        } else {
            if (listener != null){
                new Handler(Looper.getMainLooper()).post(new CacheFailureNotifier(listener, failMessage));
            }
            Logger.error(failMessage);
        }
    }

    /**
     * Fetches and caches a Fullscreen ad
     */
    public void cache(Context context, String adId, final RmListener.Cache listener) {

        Logger.info(cachingMessage);

        String failMessage = null;

        try {
            InterstitialFetcher fetcher = new InterstitialFetcher();
            InterstitialResponseParser parser = new InterstitialResponseParser(context);
            String responseBody = fetcher.fetch(context, Rm.AdUnit.INTERSTITIAL, adId);

            parser.parse(responseBody, adId, listener);
        } catch (AdSdkException e) {
            // An AdSdkException supplies its own text; any other exception gets the generic
            // message and is also sent as an error report.
            failMessage = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            failMessage = this.failMessage;
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.INTERSTITIAL).setLocation("cache").setKey(adId).build().report();
        }

        finishCaching(adId, failMessage, listener);
    }
}
