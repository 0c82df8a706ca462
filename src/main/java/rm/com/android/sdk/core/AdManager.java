/*
 * Acts as the single entry point that the SDK's public calls go through. Init stores the
 * application context and marks the manager ready, and the cache, get and show calls check that
 * readiness first. Caching asks isAdCached whether the in-memory AdCache or a CacheMarker flag
 * already holds the ad, and otherwise hands the work to a background CacheRunnable or
 * NativeCacheRunnable. Get, show and open require Rm to report the ad loaded, then build a banner
 * or native view, launch RmInterstitial or open a link. Each stage stamps a CacheTier time into
 * TimingTracker.
 */
package rm.com.android.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.banner.BannerAdLoader;
import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.ads.link.LinkOpener;
import rm.com.android.sdk.ads.nativeAd.RMNativeAdController;
import rm.com.android.sdk.ads.nativeAd.RMNativeViewCustom;
import rm.com.android.sdk.ads.nativeAd.RMNativeViewStandard;
import rm.com.android.sdk.network.AdCache;
import rm.com.android.sdk.network.CacheMarker;
import rm.com.android.sdk.network.HttpClient;
import rm.com.android.sdk.internal.network.ShowListeners;
import rm.com.android.sdk.request.AdEventRequest;
import rm.com.android.sdk.request.info.UserSettings;

/**
 * Obtained only through getInstance, since the constructor is private; appContext and getListeners
 * are static, while state and the messages live on that one instance.
 */
public class AdManager {

    private static AdManager instance = null;

    /**
     * Set by a successful init and read directly by CacheRunnable on its background thread; it
     * holds whatever Context init was given.
     */
    static Context appContext;
    /**
     * Stays null until init succeeds; READY is the enum's only value, so isNotInitialized simply
     * tests whether init has completed.
     */
    private State state;

    private String appKey;

    /**
     * These messages are both logged and passed to listeners as the failure reason, so editing
     * their text changes what apps receive.
     */
    private final String initErrorMessage = "You must call 'rm.init(String appId)' before other rm methods";
    private final String activityNullMessage = "Activity must not be null in 'rm.Get(Activity, rm.AdUnit, String, rmListener.Get)";
    private final String adUnitNullMessage = "rm.AdUnit must not be null in 'rm.Get(Activity, rm.AdUnit, String, rmListener.Get)";
    private final String placementIdNullMessage = "PlacementId must not be null in 'rm.Get(Activity, rm.AdUnit, String, rmListener.Get)";
    private final String notLoadedMessage = "No ad is loaded for this placement id: cache one first";

    /**
     * Logged by isAdCached when a cache request finds the placement already cached; none of these
     * reach a listener.
     */
    private final String bannerCachedMessage = "A Banner ad has already been cached for this placement id and is ready to be shown";
    private final String nativeCachedMessage = "A Native ad has already been cached for this placement id and is ready to be shown";
    private final String interstitialCachedMessage = "A Interstitial ad has already been cached for this placement id and is ready to be shown";
    private final String rewardedVideoCachedMessage = "A Rewarded Video ad has already been cached for this placement id and is ready to be shown";
    private final String linkCachedMessage = "A Link ad has already been cached for this placement id and is ready to be shown";

    private static HashMap<String, RmListener.Get> getListeners = new HashMap<>();

    private AdManager() {

    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Runs the four checks in order, and a later failing check replaces an earlier message. So
     * with both a null activity and a null placement id, the placement message is returned. Null
     * means every check passed. The message is logged here, so callers only forward it.
     */
    private String getValidationError(Activity activity, Rm.AdUnit adUnit, String placementId) {
        String errorMsg = null;
        if (isNotInitialized()) {
            errorMsg = initErrorMessage;
        }

        if (activity == null) {
            errorMsg = activityNullMessage;
        }

        if (adUnit == null) {
            errorMsg = adUnitNullMessage;
        }

        if (placementId == null) {
            errorMsg = placementIdNullMessage;
        }

        if (errorMsg != null) {
            Logger.error(errorMsg);
        }

        return errorMsg;
    }

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AdManager getInstance() {

        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the Rm static check for the unit. NATIVE calls equals on nativeType, so it needs a
     * non-null type, and it stays false for a type that is neither custom nor standard. A unit
     * without a case also leaves the result false.
     */
    public boolean isAdLoaded(Rm.AdUnit adUnit, String placementId, Rm.Native nativeType) {

        boolean loaded = false;

        switch (adUnit) {
            case LINK:
                if (Rm.isLinkLoaded(placementId)) {
                    loaded = true;
                }
                break;

            case NATIVE:
                if (nativeType.equals(Rm.Native.NATIVE_AD_CUSTOM)) {
                    if (Rm.isNativeCustomLoaded(placementId)) {
                        loaded = true;
                    }

                } else if (nativeType.equals(Rm.Native.NATIVE_AD_STANDARD)) {
                    if (Rm.isNativeStandardLoaded(placementId)) {
                        loaded = true;
                    }
                }
                break;

            case REWARDED_VIDEO:
                if (Rm.isRewardedVideoLoaded(placementId)) {
                    loaded = true;
                }
                break;

            case INTERSTITIAL:
                if (Rm.isInterstitialLoaded(placementId)) {
                    loaded = true;
                }
                break;

            case BANNER:
                if (Rm.isBannerLoaded(placementId)) {
                    loaded = true;
                }
                break;
        }

        return loaded;
    }

    public void setLogLevel(int level) {
        UserSettings.getInstance().setLogLevel(level);
    }

    // Logs and returns true when an ad for this placement is already cached; otherwise flags the placement
    private boolean isAdCached(Rm.AdUnit adUnit, String placementId, Rm.Native nativeType) {

        String message = null;
        boolean cached = false;

        // A unit counts as cached when either the in-memory AdCache holds it or its CacheMarker
        // flag is set. On a miss the placement is flagged here, before cacheAd records T0 and
        // starts the caching thread.
        switch (adUnit) {
            case INTERSTITIAL:
                if ((isInterstitialCachedInMemory(placementId)) || (isInterstitialCached(placementId))) {
                    message = interstitialCachedMessage;
                    cached = true;
                } else {
                    CacheMarker.flagInterstitial(placementId);
                }
                break;
            case LINK:
                if ((isLinkCachedInMemory(placementId)) || (isLinkCached(placementId))) {
                    message = linkCachedMessage;
                    cached = true;
                } else {
                    CacheMarker.flagLink(placementId);
                }
                break;
            case NATIVE:
                // Standard and custom natives are checked and flagged separately. Because the
                // constant is on the left of equals, a null or other nativeType neither logs nor
                // flags, and the result is false.
                if (Rm.Native.NATIVE_AD_STANDARD.equals(nativeType)) {
                    if ((isNativeStandardCachedInMemory(placementId)) || (isNativeStandardCached(placementId))) {
                        message = nativeCachedMessage;
                        cached = true;
                    } else {
                        CacheMarker.flagNativeStandard(placementId);
                    }
                } else if (Rm.Native.NATIVE_AD_CUSTOM.equals(nativeType)) {
                    if ((isNativeCustomCachedInMemory(placementId)) || (isNativeCustomCached(placementId))) {
                        message = nativeCachedMessage;
                        cached = true;
                    } else {
                        CacheMarker.flagNativeCustom(placementId);
                    }
                }
                break;
            case BANNER:
                if ((isBannerCachedInMemory(placementId)) || (isBannerCached(placementId))) {
                    message = bannerCachedMessage;
                    cached = true;
                } else {
                    CacheMarker.flagBanner(placementId);
                }
                break;
            case REWARDED_VIDEO:
                if ((isRewardedVideoCachedInMemory(placementId)) || (isRewardedVideoCached(placementId))) {
                    message = rewardedVideoCachedMessage;
                    cached = true;
                } else {
                    CacheMarker.flagRewardedVideo(placementId);
                }
                break;
        }

        if (message != null) {
            Logger.error(message);
        }

        return cached;
    }

    /**
     * Defaults autoShow to true for the returned banner.
     */
    public <T> T getAd(Activity activity, Rm.AdUnit adUnit, String placementId, RmListener.Get listener) {
        return getAdWithOptions(activity, adUnit, placementId, true, listener);
    }

    /**
     * Only BANNER yields an object, an RMBannerView wired to a BannerAdLoader for this placement;
     * other units pass validation, record T4 and return null. The result is an unchecked cast, so
     * a caller assigning it to a different type gets a ClassCastException.
     */
    public <T> T getAdWithOptions(final Activity activity, final Rm.AdUnit adUnit, String placementId, boolean autoShow, RmListener.Get listener) {

        // A null or empty id falls back to the default placement before validation, so placementId
        // is never null below.
        placementId = defaultPlacementId(placementId);
        Rm.Native nativeType = null;

        String errorMsg = getValidationError(activity, adUnit, placementId);
        // The loaded check runs only after validation passes, so a missing adUnit is reported as a
        // message rather than thrown from the switch in isAdLoaded.
        if (errorMsg == null && !isAdLoaded(adUnit, placementId, nativeType)) {
            errorMsg = notLoadedMessage;
        }
        if (errorMsg != null) {
            // Failures reach the listener only when one is given, and the method returns null, so
            // callers must handle a null result.
            if (listener != null) {
                listener.onRmAdFailed(errorMsg);
            }
            return null;
        }

        // Timing is recorded only after validation, so a rejected request leaves the placement's
        // timing record untouched.
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T4, System.currentTimeMillis());

        switch (adUnit) {

            case BANNER:
                BannerAdLoader adLoader = new BannerAdLoader(activity, placementId, listener);
                RMBannerView banner = new RMBannerView(activity, adLoader);
                banner.setAutoShow(autoShow);
                return (T) banner;
            default:
                return null;
        }
    }

    /**
     * Unlike getAdWithOptions, the native type is supplied here, so the loaded check can tell
     * custom from standard. One controller is created and handed to whichever view gets built.
     */
    public <T> T getNativeAd(Activity activity, Rm.Native nativeType, String placementId, RmListener.Get listener) {

        placementId = defaultPlacementId(placementId);
        Rm.AdUnit adUnit = Rm.AdUnit.NATIVE;

        String errorMsg = getValidationError(activity, adUnit, placementId);
        if (errorMsg == null && !isAdLoaded(adUnit, placementId, nativeType)) {
            errorMsg = notLoadedMessage;
        }
        if (errorMsg != null) {
            if (listener != null) {
                listener.onRmAdFailed(errorMsg);
            }
            return null;
        }

        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T4, System.currentTimeMillis());
        RMNativeAdController controller = new RMNativeAdController(activity, placementId, listener);

        switch (nativeType) {

            case NATIVE_AD_CUSTOM:

                RMNativeViewCustom customAd = new RMNativeViewCustom(activity, controller);
                // The custom path returns whatever build() produces rather than the view itself,
                // while the standard path returns the initialized view; callers cast to the type
                // that matches.
                return (T) customAd.build();
            case NATIVE_AD_STANDARD:

                RMNativeViewStandard stdAd = new RMNativeViewStandard(activity, controller);
                stdAd.initialize();

                return (T) stdAd;
            default:
                return null;
        }
    }

    /**
     * Does no init or argument validation, and when the link is not loaded it returns without
     * calling the listener.
     */
    public void openLink(Activity activity, String placementId, RmListener.Open listener) {

        placementId = defaultPlacementId(placementId);
        Rm.Native nativeType = null;
        Rm.AdUnit adUnit = Rm.AdUnit.LINK;

        if (!isAdLoaded(adUnit, placementId, nativeType)) {
            return;
        }

        // T4, T5 and T6 are stamped back to back with separate clock readings, so they can differ
        // slightly.
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T4, System.currentTimeMillis());
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T5, System.currentTimeMillis());
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T6, System.currentTimeMillis());

        LinkOpener linkOpener = new LinkOpener(activity, placementId, listener);
        linkOpener.open();
    }

    public void showAd(Activity activity, Rm.AdUnit adUnit, String placementId, RmListener.Show listener) {

        placementId = defaultPlacementId(placementId);
        Rm.Native nativeType = null;

        String errorMsg = getValidationError(activity, adUnit, placementId);
        if (errorMsg == null && !isAdLoaded(adUnit, placementId, nativeType)) {
            errorMsg = notLoadedMessage;
        }
        if (errorMsg != null) {
            if (listener != null) {
                listener.onRmAdFailed(errorMsg);
            }
            return;
        }

        // The listener is stored under the same placement id that travels to RmInterstitial in the
        // intent extra.
        ShowListeners.getInstance().putListener(placementId, listener);

        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T4, System.currentTimeMillis());
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T5, System.currentTimeMillis());

        // The adUnit enum travels as a Serializable extra. The activity is started with request
        // code 0, so any result returns to the calling activity's onActivityResult with that code.
        Intent intent = new Intent(activity, RmInterstitial.class);
        intent.putExtra("placementId", placementId);
        intent.putExtra("adUnit", adUnit);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * On failure it returns early and leaves state unchanged, so later calls keep reporting the
     * init error. A successful call can be repeated and overwrites appContext.
     */
    public void init(Context context, String appId) {

        if (appId == null) {
            if (DisplayUtil.isEmpty(appId)) {
                Logger.error("rm SDK failed to init. Please insert a valid app Id (you can find it in your app page on sdkvendor.example).");
                return;
            }
        }

        if (context == null) {
            Logger.error("rm SDK failed to init. Please insert a valid Context (check sdkvendor.example/sdk if you have any doubts).");
            return;
        }

        // appContext is assigned before state becomes READY, and cacheAd starts threads that read
        // it only once the ready check passes.
        appContext = context;
        AdEventRequest.init(appId, this.appKey);
        HttpClient.setUserAgent(context);
        state = State.READY;

        Logger.info("Initialized SDK with appId: " + appId);
    }

    public void setUserId(String userId) {
        UserSettings.getInstance().setUserId(userId);
    }

    public void setBirthday(GregorianCalendar birthday) {
        UserSettings.getInstance().setBirthday(birthday);
    }

    public void setKeywords(List<String> keywords) {
        UserSettings.getInstance().setKeywords(keywords);
    }

    public void setUserData(String userData) { UserSettings.getInstance().setUserData(userData); }

    /**
     * Requires init. The listener is told about a missing init, but a duplicate request is only
     * logged by isAdCached. Each accepted request starts its own new thread for the download work.
     */
    public void cacheAd(Rm.AdUnit adUnit, String placementId, RmListener.Cache listener) {

        if (isNotInitialized()) {
            Logger.error(initErrorMessage);
            if (listener != null) {
                listener.onRmAdNotReceived(initErrorMessage);
            }
            return;
        }

        placementId = defaultPlacementId(placementId);
        Rm.Native nativeType = null;

        if (isAdCached(adUnit, placementId, nativeType)) {
            return;
        }

        // T0 marks the start of caching and is recorded only for requests that pass the duplicate
        // check.
        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T0, System.currentTimeMillis());

        Thread cacheThread = new Thread(new CacheRunnable(this, adUnit, placementId, listener));
        cacheThread.start();
    }

    /**
     * Follows the same flow as cacheAd, but the native type decides which slot isAdCached checks
     * and flags. Width and height go on to NativeCacheRunnable and may be null, since they are
     * boxed.
     */
    public void cacheNativeAd(Rm.Native nativeType, String placementId, Integer width, Integer height, RmListener.Cache listener) {

        if (isNotInitialized()) {
            Logger.error(initErrorMessage);
            if (listener != null) {
                listener.onRmAdNotReceived(initErrorMessage);
            }
            return;
        }

        placementId = defaultPlacementId(placementId);
        Rm.AdUnit adUnit = Rm.AdUnit.NATIVE;

        if (isAdCached(adUnit, placementId, nativeType)) {
            return;
        }

        TimingTracker.recordTiming(adUnit, placementId, CacheTier.T0, System.currentTimeMillis());

        Thread cacheThread = new Thread(new NativeCacheRunnable(this, nativeType, placementId, width, height, listener));
        cacheThread.start();
    }

    public void setGender(Rm.RMUserGender gender) {
        UserSettings.getInstance().setGender(gender);
    }

    // Falls back to a fixed placement id when none is given
    private String defaultPlacementId(String placementId) {
        // TextUtils.isEmpty treats null and "" alike, so both map to the fixed id, and every
        // unnamed request shares one placement in the caches and timing maps.
        return TextUtils.isEmpty(placementId) ? "12345678901234567890abcd" : placementId;
    }

    private boolean isNotInitialized() {
        return state != State.READY;
    }

    public void setCacheLimit(int limit) {
        UserSettings.getInstance().setCacheLimit(limit);
    }

    //region In Memory
    public boolean isInterstitialCachedInMemory(String placementId) {
        // The in-memory checks query AdCache, while the marker checks below query CacheMarker;
        // isAdCached treats either one as cached.
        return AdCache.getInstance().hasInterstitial(placementId);
    }

    public boolean isVideoCachedInMemory(String placementId) {
        return AdCache.getInstance().hasVideo(placementId);
    }

    public boolean isRewardedVideoCachedInMemory(String placementId) {
        return AdCache.getInstance().hasRewardedVideo(placementId);
    }

    public boolean isBannerCachedInMemory(String placementId) {
        return AdCache.getInstance().hasBanner(placementId);
    }

    public boolean isLinkCachedInMemory(String placementId) {
        return AdCache.getInstance().hasLink(placementId);
    }

    /**
     * Standard natives are looked up with hasNativeBackup and custom ones with hasNative.
     */
    public boolean isNativeStandardCachedInMemory(String placementId) {
        return AdCache.getInstance().hasNativeBackup(placementId);
    }

    public boolean isNativeCustomCachedInMemory(String placementId) {
        return AdCache.getInstance().hasNative(placementId);
    }
    //endregion

    //region Markers
    private boolean isInterstitialCached(String placementId) {
        return CacheMarker.isInterstitialMarked(placementId);
    }

    private boolean isRewardedVideoCached(String placementId) {
        return CacheMarker.isRewardedVideoMarked(placementId);
    }

    public boolean isLinkCached(String placementId) {
        return CacheMarker.isLinkMarked(placementId);
    }

    private boolean isNativeStandardCached(String placementId) {
        return CacheMarker.isNativeStandardMarked(placementId);
    }


    private boolean isNativeCustomCached(String placementId) {
        return CacheMarker.isNativeCustomMarked(placementId);
    }

    private boolean isBannerCached(String placementId) {
        return CacheMarker.isBannerMarked(placementId);
    }
    //endregion

    private enum State {
        /**
         * The only state value; a failed or pending init has no value of its own and leaves state
         * null.
         */
        READY
    }

}
