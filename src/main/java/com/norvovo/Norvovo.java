/*
 * Holds the configuration read once from the app's manifest meta-data: publisher id, an internal
 * URL that is left unaffiliated, and a default subId. initialize must run before
 * CuelinkUtil.getAffiliatedUrl handles any web link, because the getters throw a
 * NullPointerException while no context is stored.
 */
package com.norvovo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The Norvovo class provides initialization and configuration methods
 */
public class Norvovo {

    private static Context mApplicationContext = null;
    private static String mPublisherId = null;
    private static String mInternalUrl = null;
    private static String mSubId = null;
    /**
     * Set only after the meta-data loads; if loading throws, the next initialize call retries.
     */
    private static Boolean isInitialized = false;
    private static final String PUBLISHER_ID_PROPERTY = "com.norvovo.publisherId";
    private static final String INTERNAL_URL_DOMAIN = "com.norvovo.internalUrl";
    private static final String SUBID_PROPERTY = "com.norvovo.subId";

    private static void notNull(Object value, String argumentName) {
        if (value == null)
            throw new NullPointerException("Argument '" + argumentName + "' cannot be null");
    }

    /**
     * Initializes the Norvovo SDK configuration setting.
     *
     * @param applicationContext A valid application context
     */
    public static void initialize(Context applicationContext) {
        // Later calls do nothing, so the first context passed in and the values it loaded stay in
        // place.
        if (isInitialized) return;

        notNull(applicationContext, "applicationContext");

        mApplicationContext = applicationContext;

        loadDefaultsFromMetadata();
        isInitialized = true;
    }

    private static void loadDefaultsFromMetadata() {
        ApplicationInfo ai = null;
        try {
            ai = mApplicationContext.getPackageManager().getApplicationInfo(mApplicationContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The package name is not found, so initialization is still marked done with no
            // publisher id, and getPublisherId then throws.
            return;
        }

        if (ai == null || ai.metaData == null) {
            throw new NullPointerException("Specify publisherId in your AndroidManifest file - com.norvovo.publisherId.");
        }

        Object publisherId = ai.metaData.get(PUBLISHER_ID_PROPERTY);
        if (publisherId == null) {
            throw new NullPointerException("Specify publisherId in your AndroidManifest file - com.norvovo.publisherId.");
        } else {
            // The value is converted with toString, so a numeric meta-data value works as well as
            // a string.
            mPublisherId = publisherId.toString();
        }

        Object internalUrl = ai.metaData.get(INTERNAL_URL_DOMAIN);
        if (internalUrl != null) {
            mInternalUrl = internalUrl.toString();
        }

        Object subId = ai.metaData.get(SUBID_PROPERTY);
        if (subId != null) {
            mSubId = subId.toString();
        }
    }

    /**
     * Gets the publisherID.
     *
     * @return The PublisherId.
     */
    public static String getPublisherId() {
        // Throws if initialize has not stored a context, or if no publisher id was loaded.
        notNull(mApplicationContext, "applicationContext");
        notNull(mPublisherId, "publisherId");

        return mPublisherId;
    }

    /**
     * Gets the internal url.
     *
     * @return internalUrl which should not be automatically converted to affiliate links.
     */
    public static String getInternalUrl() {
        notNull(mApplicationContext, "applicationContext");

        return mInternalUrl;
    }

    /**
     * May return null when the manifest has no subId entry; callers then fall back to the
     * publisher id.
     */
    public static String getSubId() {
        notNull(mApplicationContext, "applicationContext");

        return mSubId;
    }
}
