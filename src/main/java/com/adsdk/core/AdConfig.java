package com.adsdk.core;

/** The SDK's settings: caching, test mode, banner placement, and the refresh times of a VPAID layout. */
public class AdConfig {
    public enum AdType { smartwall, overlay, appwall, interstitial, video }

    private static boolean cachingEnabled, testMode;
    private static int placementId;
    private int clickRefreshTime, closeRefreshTime;

    public static boolean isCachingEnabled() { return cachingEnabled; }
    public static void setCachingEnabled(boolean enabled) { cachingEnabled = enabled; }
    public static boolean isTestMode() { return testMode; }
    public static void setTestMode(boolean test) { testMode = test; }
    public static int getPlacementId() { return placementId; }
    public static void setPlacementId(int id) { placementId = id; }
    /** Seconds after an icon click, and after the end card's close, until the layout is done. */
    public int getClickRefreshTime() { return clickRefreshTime; }
    public int getCloseRefreshTime() { return closeRefreshTime; }
}
