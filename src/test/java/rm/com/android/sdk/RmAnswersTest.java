package rm.com.android.sdk;

import static isdo.cashlessatm.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import rm.com.android.sdk.ads.nativeAd.RMNativeAdObject;
import rm.com.android.sdk.imagecache.ImageDownloader;
import stubs.RmAdServer;

/** The rm ad SDK with the ad server's other answers: fields in other JSON types, a connection that drops. */
@RunWith(RobolectricTestRunner.class)
public class RmAnswersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIns();
        RmAdServer.install();
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rm.init(activity, "5a6b7c8d9e0f1a2b3c4d5e6f");
    }

    private static String cache(Rm.AdUnit unit, String placement) {
        String[] result = new String[1];
        RmListener.Cache listener = new RmListener.Cache() {
            public void onRmAdReceived() { result[0] = "received"; }
            public void onRmAdNotReceived(String message) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? String.valueOf(message) : "off the main thread";
            }
        };
        if (unit == Rm.AdUnit.NATIVE) Rm.cacheNative(Rm.Native.NATIVE_AD_CUSTOM, placement, 320, 50, listener);
        else Rm.cache(unit, placement, listener);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void aNativeAdTakesANumberTitleACentsPriceAndACountInText() {
        assertEquals("received", cache(Rm.AdUnit.NATIVE, "deals"));
        RMNativeAdObject ad = Rm.getNative(activity, Rm.Native.NATIVE_AD_CUSTOM, "deals", null);
        assertEquals("2048|1.99|870", ad.getTitle() + "|" + ad.getPrice() + "|" + ad.getRatingUsers());
    }

    @Test
    public void aDroppedDownloadCachesNothingAndSaysSoOnTheMainThread() {
        assertEquals("Failed to download image from url", cache(Rm.AdUnit.REWARDED_VIDEO, "dropped"));
        assertFalse(Rm.isRewardedVideoLoaded("dropped"));
        String url = "https://android.adserver.example/media/dropped.mp4";
        assertNull(new ImageDownloader(activity).getCachedPath(url));
        String[] page = new String[1];
        new ImageDownloader.PageDownloadTask(url, result -> page[0] = result).execute();
        waitFor(() -> page[0] != null);
        assertEquals("", page[0]);
    }
}
