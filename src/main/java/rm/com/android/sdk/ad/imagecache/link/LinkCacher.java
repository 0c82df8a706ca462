/*
 * Fetches one link ad for an ad id with LinkFetcher, hands the body to LinkResponseParser, and
 * reports the result through the listener. cache catches every exception and records a failure
 * message. It always ends in finishCaching, which marks the link request done and judges success
 * only by whether AdCache holds a link for adId.
 */
package rm.com.android.sdk.ad.imagecache.link;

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
 * {@link LinkCacher} handles the Link fetching and caching.
 */
public class LinkCacher {

    private final String
        //  log messages
        cachingMessage = "Caching Link ad...",
        failMessage = "Caching Link failed for unkown reason";

    public LinkCacher(){
    }

    /**
     * Handles the UI callback and cleanup after caching request completes
     */
    private void finishCaching(String adId, String failMessage, final RmListener.Cache listener) {
        // Marked done first, whatever the outcome. If parsing returned normally but no link was
        // stored, failMessage is still null and the failure notifier receives null.
        CacheMarker.markLinkDone(adId);

        if (!AdCache.getInstance().hasLink(adId)){
            if (listener != null){
                new Handler(Looper.getMainLooper()).post(new CacheFailureNotifier(listener, failMessage));
            }

            Logger.error(failMessage);
        } else {
            if (listener != null){
                // Posted to the main looper so the callback runs on the main thread; the timing is
                // recorded only when a listener exists.
                new Handler(Looper.getMainLooper()).post(new LinkCacheCallback(this, listener));
                TimingTracker.recordTiming(Rm.AdUnit.LINK, adId, CacheTier.T3, System.currentTimeMillis());
            }
            Logger.info("Link successfully cached");
        }
    }

    /**
     * Fetches and caches a Link ad
     */
    public void cache(Context context, String adId, final RmListener.Cache listener) {

        Logger.info(cachingMessage);

        String failMessage = null;

        try {
            LinkFetcher fetcher = new LinkFetcher();
            LinkResponseParser parser = new LinkResponseParser(context);
            String responseBody = fetcher.fetch(context, Rm.AdUnit.LINK, adId);

            parser.parse(responseBody, adId, listener);
        } catch (AdSdkException e) {
            // The AdSdkException text becomes the message. Other exceptions use the generic
            // message and are also reported with the location "cache".
            failMessage = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            failMessage = this.failMessage;
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.LINK).setLocation("cache").setKey(adId).build().report();
        }

        finishCaching(adId, failMessage, listener);
    }
}
