/*
 * Static helpers: the SDK version, a stored application context used for the enable log line, and
 * the feature list sent with ad requests.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.content.pm.PackageManager;

final class SdkUtils {
    private static Context appContext;

    static String getVersion() { return com.adsdk.core.Url.VERSION; }

    static void init(Context context) { appContext = context; }

    /**
     * init() must run first; appContext is null until then.
     */
    static void onSdkEnabled() { AdLogger.debug("SDK enabled for " + appContext.getPackageName()); }

    /** The creatives this device can run, for the server to choose from. */
    static String getSupportedFeatures(Context context) {
        // A device with telephony gets "video,vpaid,banner,calendar,tel".
        return "video,vpaid,banner,calendar" + (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? ",tel" : "");
    }
}
