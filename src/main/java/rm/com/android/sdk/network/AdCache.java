/*
 * Keeps at most one prepared ad per placement for each ad unit, in a process-wide singleton.
 * Loaders store ads with the put methods and callers check availability with the has methods. pop
 * hands an ad out once and removes it. Interstitial and native requests fall back to a second map
 * when their primary map has nothing for the placement.
 */
package rm.com.android.sdk.network;

import java.util.HashMap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.model.Ad;
import rm.com.android.sdk.ad.model.BannerAd;
import rm.com.android.sdk.ad.model.ClickAd;
import rm.com.android.sdk.ad.model.ImageAd;
import rm.com.android.sdk.ad.model.NativeAd;
import rm.com.android.sdk.ad.model.RewardedVideoAd;
import rm.com.android.sdk.ad.model.VideoAd;

public class AdCache {

    private static AdCache instance;
    /**
     * Static maps keyed by placement; the private constructor creates them, so they exist only
     * after getInstance has run once.
     */
    private static HashMap<String, BannerAd> bannerAds;
    private static HashMap<String, ImageAd> interstitialAds;
    private static HashMap<String, NativeAd> nativeAds;
    private static HashMap<String, NativeAd> nativeBackupAds;
    private static HashMap<String, ClickAd> linkAds;
    private static HashMap<String, VideoAd> videoAds;
    private static HashMap<String, RewardedVideoAd> rewardedVideoAds;

    private AdCache() {
        bannerAds = new HashMap<>();
        interstitialAds = new HashMap<>();
        nativeAds = new HashMap<>();
        nativeBackupAds = new HashMap<>();
        linkAds = new HashMap<>();
        videoAds = new HashMap<>();
        rewardedVideoAds = new HashMap<>();
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from building two instances and replacing the maps.
     */
    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when nothing is stored for the placement, or for a unit the switch does not
     * handle. Each hit is removed, so a second pop for the same placement returns null until
     * another put.
     */
    public Ad pop(Rm.AdUnit adUnit, String placement) {
        Ad response =  null;
        switch (adUnit){
            case BANNER:
                response = bannerAds.get(placement);
                bannerAds.remove(placement);
                break;
            // A stored interstitial wins and leaves the video map untouched; only when no
            // interstitial exists is the video for that placement taken and removed. Example: both
            // maps hold an ad for "home", so the first pop returns the image ad and the second
            // returns the video.
            case INTERSTITIAL:
                response = interstitialAds.get(placement);
                if (response == null) {
                    response = videoAds.get(placement);
                    videoAds.remove(placement);
                }
                interstitialAds.remove(placement);
                break;
            // Same fallback order as interstitials: the primary native ad first, then the backup
            // for that placement.
            case NATIVE:
                response = nativeAds.get(placement);
                if (response == null) {
                    response = nativeBackupAds.get(placement);
                    nativeBackupAds.remove(placement);
                }
                nativeAds.remove(placement);
                break;
            case REWARDED_VIDEO:
                response = rewardedVideoAds.get(placement);
                rewardedVideoAds.remove(placement);
                break;
            case LINK:
                response = linkAds.get(placement);
                linkAds.remove(placement);
                break;
        }
        return response;
    }

    /**
     * Putting for a placement that already holds an ad replaces it, and the same holds for every
     * put method.
     */
    public void putBanner(String placement, BannerAd bannerAd) {
        bannerAds.put(placement, bannerAd);
    }

    public void putInterstitial(String placement, ImageAd imageAd) {
        interstitialAds.put(placement, imageAd);
    }

    public void putLink(String placement, ClickAd clickAd) {
        linkAds.put(placement, clickAd);
    }

    public void putNative(String placement, NativeAd nativeAd) {
        nativeAds.put(placement, nativeAd);
    }

    public void putRewardedVideo(String placement, RewardedVideoAd rewardedVideoAd) {
        rewardedVideoAds.put(placement, rewardedVideoAd);
    }

    public void putVideo(String placement, VideoAd videoAd) {
        videoAds.put(placement, videoAd);
    }

    public boolean hasBanner(String placement) {
        return bannerAds.containsKey(placement);
    }

    public void putNativeBackup(String placement, NativeAd nativeAd) {
        nativeBackupAds.put(placement, nativeAd);
    }

    public boolean hasNative(String placement) {
        return nativeAds.containsKey(placement);
    }

    public boolean hasNativeBackup(String placement) {
        return nativeBackupAds.containsKey(placement);
    }

    public boolean hasLink(String placement) {
        return linkAds.containsKey(placement);
    }

    public boolean hasInterstitial(String placement) {
        return interstitialAds.containsKey(placement);
    }

    public boolean hasVideo(String placement) {
        return videoAds.containsKey(placement);
    }

    public boolean hasRewardedVideo(String placement) {
        return rewardedVideoAds.containsKey(placement);
    }
}
