/*
 * Gives apps one static entry point, and each public method forwards its arguments to the shared
 * AdManager instance, so this class keeps no state of its own. The two enums give each ad kind the
 * string name that toCamelCase returns. The load checks report only what AdManager holds in memory
 * for a placement.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.GregorianCalendar;
import java.util.List;

import rm.com.android.sdk.core.AdManager;

/** The SDK's public calls; each hands over to {@link AdManager}. */
public class Rm {

    public enum AdUnit {
        /**
         * The names are not derived from the constant names: INTERSTITIAL gives "fullscreen" and
         * REWARDED_VIDEO gives "rewardedVideo".
         */
        BANNER("banner"), INTERSTITIAL("fullscreen"), NATIVE("native"), REWARDED_VIDEO("rewardedVideo"), LINK("link");

        private final String name;

        AdUnit(String name) {
            this.name = name;
        }

        /**
         * Returns the string stored by the constructor, so BANNER gives "banner" without any case
         * conversion.
         */
        public String toCamelCase() {
            return name;
        }
    }

    public enum Native {
        NATIVE_AD_CUSTOM("custom"), NATIVE_AD_STANDARD("standard");

        private final String name;

        Native(String name) {
            this.name = name;
        }

        public String toCamelCase() {
            return name;
        }
    }

    public enum RMUserGender { MALE, FEMALE, UNDEFINED }

    public static void init(Context context, String appId) {
        AdManager.getInstance().init(context, appId);
    }

    public static void cache(AdUnit adUnit, String placementId, RmListener.Cache listener) {
        AdManager.getInstance().cacheAd(adUnit, placementId, listener);
    }

    public static void cacheNative(Native nativeType, String placementId, Integer width, Integer height, RmListener.Cache listener) {
        AdManager.getInstance().cacheNativeAd(nativeType, placementId, width, height, listener);
    }

    /**
     * The caller's assignment fixes T, so the type the caller expects must match what AdManager
     * returns for that ad unit, or the cast at the call site fails.
     */
    public static <T> T get(Activity activity, AdUnit adUnit, String placementId, RmListener.Get listener) {
        return AdManager.getInstance().getAd(activity, adUnit, placementId, listener);
    }

    public static <T> T getNative(Activity activity, Native nativeType, String placementId, RmListener.Get listener) {
        return AdManager.getInstance().getNativeAd(activity, nativeType, placementId, listener);
    }

    public static void show(Activity activity, AdUnit adUnit, String placementId, RmListener.Show listener) {
        AdManager.getInstance().showAd(activity, adUnit, placementId, listener);
    }

    public static void openLink(Activity activity, String placementId, RmListener.Open listener) {
        AdManager.getInstance().openLink(activity, placementId, listener);
    }

    public static void setUserId(String userId) {
        AdManager.getInstance().setUserId(userId);
    }

    public static void setBirthday(GregorianCalendar birthday) {
        AdManager.getInstance().setBirthday(birthday);
    }

    public static void setGender(RMUserGender gender) {
        AdManager.getInstance().setGender(gender);
    }

    public static void setKeywords(List<String> keywords) {
        AdManager.getInstance().setKeywords(keywords);
    }

    public static void setUserData(String userData) {
        AdManager.getInstance().setUserData(userData);
    }

    public static void setCacheLimit(int limit) {
        AdManager.getInstance().setCacheLimit(limit);
    }

    public static void setLogLevel(int level) {
        AdManager.getInstance().setLogLevel(level);
    }

    public static boolean isBannerLoaded(String placementId) {
        return AdManager.getInstance().isBannerCachedInMemory(placementId);
    }

    public static boolean isInterstitialLoaded(String placementId) {
        // A placement counts as loaded if either an interstitial or a video is cached for it, so
        // true does not tell which of the two will show.
        return AdManager.getInstance().isInterstitialCachedInMemory(placementId) || AdManager.getInstance().isVideoCachedInMemory(placementId);
    }

    public static boolean isRewardedVideoLoaded(String placementId) {
        return AdManager.getInstance().isRewardedVideoCachedInMemory(placementId);
    }

    public static boolean isLinkLoaded(String placementId) {
        return AdManager.getInstance().isLinkCachedInMemory(placementId);
    }

    public static boolean isNativeCustomLoaded(String placementId) {
        return AdManager.getInstance().isNativeCustomCachedInMemory(placementId);
    }

    public static boolean isNativeStandardLoaded(String placementId) {
        return AdManager.getInstance().isNativeStandardCachedInMemory(placementId);
    }
}
