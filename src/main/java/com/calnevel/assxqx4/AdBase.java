/*
 * Keeps the SDK's shared state in static fields and one private SharedPreferences file: the
 * context, the enabled flag, the next allowed request times and the cached ads. Subclasses
 * implement the ad calls and the JSON parsing. The cache and timing helpers mostly go through the
 * static context, so a constructor with a non-null Activity must run before them. Each constructor
 * call turns the SDK off again until enableSDK runs.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.core.AdConfig.AdType;

/**
 * The SDK's state: enabled only by a passing validation of this process's Main, the next allowed call times, and
 * the cached ads (one JSON per type, and a video pair {VAST, media URL}). Reading a cached JSON takes it out.
 */
abstract class AdBase {
    protected static Context context;
    /** The least time between two requests of the same kind. */
    static final long CALL_INTERVAL = 15000L;
    private static boolean sdkEnabled;

    AdBase(Activity activity) {
        // A null activity keeps the earlier context, but sdkEnabled is reset either way.
        if (activity != null) context = activity;
        sdkEnabled = false;
    }

    public abstract void startInterstitialAd(AdType adType, AdListener listener);
    public abstract void start360BannerAd(AdListener listener);
    public abstract void remove360BannerAd(AdListener listener);
    public abstract void showCachedAd(AdType adType, AdListener listener) throws Exception;
    protected abstract void parseAdJson(String response, AdHandler messageHandler);

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("calnevel_ads", Context.MODE_PRIVATE);
    }

    /**
     * The flag is static, so every instance sees the same value.
     */
    void enableSDK(Activity activity) { sdkEnabled = true; }
    boolean isSDKEnabled(Context c) { return sdkEnabled; }
    boolean isEulaShowing() { return false; }

    /**
     * Returns 0 when never set, so the first request of each kind is allowed at once.
     */
    long getNextAdCallTime(Context c) { return prefs(c).getLong("next_ad", 0); }
    void setNextAdCallTime(Context c) { setNext(c, "next_ad"); }
    long getNextVideoAdCallTime(Context c) { return prefs(c).getLong("next_video", 0); }
    void setNextVideoAdCall() { setNext(context, "next_video"); }
    void setNext360AdCallTime() { setNext(context, "next_360"); }

    /**
     * Stores the current time plus CALL_INTERVAL; a call at 1000000 ms sets the next allowed time
     * to 1015000 ms.
     */
    private static void setNext(Context c, String key) {
        prefs(c).edit().putLong(key, System.currentTimeMillis() + CALL_INTERVAL).apply();
    }

    boolean isAdAvailable(AdType type) {
        // An empty string counts as no ad; for a video, only the VAST text is checked, not the
        // media URL.
        if (type == AdType.video) return !prefs(context).getString("video_ad", "").isEmpty();
        return !prefs(context).getString("json_" + type, "").isEmpty();
    }

    /**
     * Each type has its own key, "json_" followed by the enum name, so saving again overwrites
     * that type's entry.
     */
    void saveJson(AdType type, String json) { prefs(context).edit().putString("json_" + type, json).apply(); }

    String getJson(AdType type) {
        // Reading removes the entry, so a second getJson for the same type returns an empty
        // string.
        String json = prefs(context).getString("json_" + type, "");
        deleteJson(type);
        return json;
    }

    void deleteJson(AdType type) { prefs(context).edit().remove("json_" + type).apply(); }

    void saveVideoJson(String ad, String media) {
        prefs(context).edit().putString("video_ad", ad).putString("video_media", media).apply();
    }

    String[] getVideoAdJson() {
        // Returns {VAST, media URL}, with an empty string for a missing part; unlike getJson,
        // reading does not delete the pair.
        return new String[] {prefs(context).getString("video_ad", ""), prefs(context).getString("video_media", "")};
    }

    void deleteVideoJson() { prefs(context).edit().remove("video_ad").remove("video_media").apply(); }

    void setSmartWallAd(boolean smartwall) { prefs(context).edit().putBoolean("smartwall", smartwall).apply(); }
}
