/*
 * Performs one caching request off the calling thread. AdManager.cacheAd builds it with a unit and
 * placement and starts it on a new Thread. Then run picks the cacher for that unit and passes it
 * the context AdManager stored at init and the caller's listener.
 */
package rm.com.android.sdk.core;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.banner.cache.BannerCache;
import rm.com.android.sdk.ad.imagecache.interstitial.InterstitialCacher;
import rm.com.android.sdk.ad.imagecache.link.LinkCacher;
import rm.com.android.sdk.rewardedvideo.cache.RewardedVideoCache;

class CacheRunnable implements Runnable {

    final AdManager adManager;
    final Rm.AdUnit adUnit;
    final String placementId;
    final RmListener.Cache cacheListener;

    CacheRunnable(AdManager adManager, Rm.AdUnit adUnit, String placementId, RmListener.Cache cacheListener) {
        this.adManager = adManager;
        this.adUnit = adUnit;
        this.placementId = placementId;
        this.cacheListener = cacheListener;
    }

    @Override
    public void run() {

        switch (adUnit) {
            case BANNER:
                BannerCache cache = new BannerCache();
                cache.cacheBanner(AdManager.appContext, placementId, cacheListener);
                break;
            case INTERSTITIAL:
                InterstitialCacher cacher = new InterstitialCacher();
                cacher.cache(AdManager.appContext, placementId, cacheListener);
                break;
            case LINK:
                LinkCacher linkCacher = new LinkCacher();
                linkCacher.cache(AdManager.appContext, placementId, cacheListener);
                break;
            case REWARDED_VIDEO:
                RewardedVideoCache rewardedVideoCache = new RewardedVideoCache();
                rewardedVideoCache.cacheRewardedVideo(AdManager.appContext, placementId, cacheListener);
                break;
        }

    }

}
