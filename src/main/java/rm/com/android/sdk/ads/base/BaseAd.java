package rm.com.android.sdk.ads.base;

import android.app.Activity;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.model.Ad;
import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.network.AdCache;

/** What every ad's presenter reads from the caches. */
public class BaseAd {

    /** Takes the placement's ad out of the cache: an ad is shown once. */
    protected Ad getCachedModel(Rm.AdUnit adUnit, String placementId) {
        return AdCache.getInstance().pop(adUnit, placementId);
    }

    public Bitmap loadBitmap(Activity activity, String url) {
        return new ImageDownloader(activity).getBitmap(url);
    }

    protected boolean isVideoAd(Rm.AdUnit adUnit, String placementId) {
        return AdCache.getInstance().hasVideo(placementId);
    }

    protected boolean isImageAd(Rm.AdUnit adUnit, String placementId) {
        return AdCache.getInstance().hasInterstitial(placementId);
    }
}
