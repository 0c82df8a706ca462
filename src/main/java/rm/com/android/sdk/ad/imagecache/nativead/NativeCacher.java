/*
 * Fetches one native ad of a given type and size, lets NativeResponseParser store it, and reports
 * the outcome to the listener on the main thread. The type chooses both the CacheMarker entry that
 * is marked done and the AdCache slot that counts as success. Custom ads must land in the native
 * slot and standard ads in the native backup slot.
 */
package rm.com.android.sdk.ad.imagecache.nativead;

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
 * {@link NativeCacher} handles the Native fetching and caching.
 */
public class NativeCacher {

    private final String
        cachingMessage = "Caching Native ad...",
        failMessage = "Caching Native failed for unknown reason";

    public NativeCacher(){
    }

    /**
     * Finishes the native caching.
     */
    private void finishCaching(Rm.Native type, String adId, String failMessage, final RmListener.Cache listener) {

        // Calling equals on the constant keeps a null type from throwing. A null or other type
        // marks nothing and always ends as a failure.
        if (Rm.Native.NATIVE_AD_CUSTOM.equals(type)){
            CacheMarker.markCustomNativeDone(adId);
        }

        if (Rm.Native.NATIVE_AD_STANDARD.equals(type)){
            CacheMarker.markStandardNativeDone(adId);
        }

        // The slot comes from the requested type, not from the response. For example, the parser
        // stores a custom request whose response carries html as a backup, so hasNative is false
        // and the listener gets a failure.
        boolean cached = (Rm.Native.NATIVE_AD_CUSTOM.equals(type) && AdCache.getInstance().hasNative(adId))
                || (Rm.Native.NATIVE_AD_STANDARD.equals(type) && AdCache.getInstance().hasNativeBackup(adId));

        if (!cached){
            if (listener != null){
                new Handler(Looper.getMainLooper()).post(new CacheFailureNotifier(listener, failMessage));
            }

            Logger.error(failMessage);
        } else {
            if (listener != null){
                new Handler(Looper.getMainLooper()).post(new NativeCacheCallback(this, listener));
                TimingTracker.recordTiming(Rm.AdUnit.NATIVE, adId, CacheTier.T3, System.currentTimeMillis());
            }
            Logger.info("Native successfully cached");
        }
    }

    /**
     * Fetches and caches a Native ad
     */
    public void cache(Context context, Rm.Native type, String adId, Integer width, Integer height, final RmListener.Cache listener) {

        Logger.info(cachingMessage);

        String failMessage = null;

        try {
            NativeFetcher fetcher = new NativeFetcher();
            NativeResponseParser parser = new NativeResponseParser(context);
            // width and height are used only by the fetcher.
            String responseBody = fetcher.fetch(context, type, Rm.AdUnit.NATIVE, adId, width, height);

            parser.parse(responseBody, adId, listener);
        } catch (AdSdkException e) {
            // The AdSdkException text becomes the message; other exceptions use the generic one
            // and are also reported.
            failMessage = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            failMessage = this.failMessage;

            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.NATIVE).setLocation("cache").setKey(adId).build().report();
        }

        finishCaching(type, adId, failMessage, listener);
    }
}
