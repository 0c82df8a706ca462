/*
 * Fetches the raw ad response for a placement by handing only the context, unit and placement id
 * to NativeFetcher; the remaining arguments are null.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.imagecache.nativead.NativeFetcher;
import rm.com.android.sdk.core.exception.AdSdkException;

public class BannerInfoTask {

    public String fetch(Context context, Rm.AdUnit adUnit, String placementId) throws AdSdkException {
        return new NativeFetcher().fetch(context, null, adUnit, placementId, null, null);
    }
}
