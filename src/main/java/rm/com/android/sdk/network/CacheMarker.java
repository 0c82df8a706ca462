/*
 * Marks placement ids whose fetch is in flight, with one static synchronized set for each of six
 * ad units. A flag method adds the id, an isMarked method tests it, and a markDone method removes
 * it. Because the sets are static, the marks are shared across the whole process and last until
 * the matching done call. An id marked in one unit's set has no effect on the other units.
 */
package rm.com.android.sdk.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Placements whose fetch is in flight, per unit. */
public class CacheMarker {

    /**
     * The synchronized wrappers make each single add, contains or remove call atomic. A contains
     * followed by an add is still two separate calls.
     */
    private static final Set<String> banner = Collections.synchronizedSet(new HashSet<String>()),
            interstitial = Collections.synchronizedSet(new HashSet<String>()),
            link = Collections.synchronizedSet(new HashSet<String>()),
            nativeCustom = Collections.synchronizedSet(new HashSet<String>()),
            nativeStandard = Collections.synchronizedSet(new HashSet<String>()),
            rewardedVideo = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Sets keep no count, so flagging an id twice still leaves one mark, and a single markDone
     * clears it.
     */
    public static void flagBanner(String id) { banner.add(id); }
    public static void flagInterstitial(String id) { interstitial.add(id); }
    public static void flagLink(String id) { link.add(id); }
    public static void flagNativeCustom(String id) { nativeCustom.add(id); }
    public static void flagNativeStandard(String id) { nativeStandard.add(id); }
    public static void flagRewardedVideo(String id) { rewardedVideo.add(id); }

    public static boolean isBannerMarked(String id) { return banner.contains(id); }
    public static boolean isInterstitialMarked(String id) { return interstitial.contains(id); }
    public static boolean isLinkMarked(String id) { return link.contains(id); }
    public static boolean isNativeCustomMarked(String id) { return nativeCustom.contains(id); }
    public static boolean isNativeStandardMarked(String id) { return nativeStandard.contains(id); }
    public static boolean isRewardedVideoMarked(String id) { return rewardedVideo.contains(id); }

    /**
     * Removing an id that is not marked does nothing.
     */
    public static void markBannerDone(String id) { banner.remove(id); }
    public static void markInterstitialDone(String id) { interstitial.remove(id); }
    public static void markLinkDone(String id) { link.remove(id); }
    /**
     * These two pair with flagNativeCustom and flagNativeStandard and clear the same sets, even
     * though the words are in a different order.
     */
    public static void markCustomNativeDone(String id) { nativeCustom.remove(id); }
    public static void markStandardNativeDone(String id) { nativeStandard.remove(id); }
    public static void markRewardedVideoDone(String id) { rewardedVideo.remove(id); }
}
