/*
 * Holds the publisher id, internal domain and default sub-id, read once from the application's
 * manifest meta-data. initialize stores the context and loads the values, and the getters then
 * check that initialize ran before returning the cached strings. All state is static and shared
 * across the process.
 */
package isdo.cashlessatm.cuelink.aa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Norvovo {

    private static final String PUBLISHER_ID_PROPERTY = "com.norvovo.publisherId";
    private static final String INTERNAL_URL_DOMAIN = "com.norvovo.internalUrl";
    private static final String SUBID_PROPERTY = "com.norvovo.subId";

    private static String mPublisherId;
    private static String mInternalUrl;
    private static String mSubId;
    private static Context mApplicationContext;
    private static Boolean isInitialized = false;

    private static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * Initializes Norvovo with the application context and loads the
     * values from the manifest metadata. Later calls do nothing.
     *
     * @param applicationContext The application context
     */
    public static void initialize(Context applicationContext) {
        // Repeat calls return early, so a new context or a changed manifest value is never
        // reloaded.
        if (isInitialized) {
            return;
        }
        notNull(applicationContext, "applicationContext");
        Norvovo.mApplicationContext = applicationContext;

        loadDefaultsFromMetadata();

        // The flag is set only after loading succeeds, so a missing publisher id throws and a
        // later initialize tries again.
        isInitialized = true;
    }

    private static void loadDefaultsFromMetadata() {
        ApplicationInfo ai;
        try {
            ai = mApplicationContext.getPackageManager().getApplicationInfo(mApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, all three values stay null and initialize still
            // completes.
            return;
        }

        if (ai == null || ai.metaData == null) {
            throw new NullPointerException("Specify publisherId in your AndroidManifest file - " + PUBLISHER_ID_PROPERTY + ".");
        }

        // Manifest meta-data can come back as a number or a string; toString stores either form as
        // the id.
        Object publisherId = ai.metaData.get(PUBLISHER_ID_PROPERTY);
        if (publisherId == null) {
            throw new NullPointerException("Specify publisherId in your AndroidManifest file - " + PUBLISHER_ID_PROPERTY + ".");
        }
        mPublisherId = publisherId.toString();

        // Internal domain and sub-id are optional and stay null when absent.
        Object internalUrl = ai.metaData.get(INTERNAL_URL_DOMAIN);
        if (internalUrl != null) {
            mInternalUrl = internalUrl.toString();
        }

        Object subId = ai.metaData.get(SUBID_PROPERTY);
        if (subId != null) {
            mSubId = subId.toString();
        }

    }

    public static String getPublisherId() {
        // Both checks throw a NullPointerException naming the missing value, so a call made before
        // initialize fails here instead of returning null.
        notNull(mApplicationContext, "applicationContext");
        notNull(mPublisherId, "publisherId");
        return mPublisherId;
    }

    public static String getInternalUrl() {
        notNull(mApplicationContext, "applicationContext");
        return mInternalUrl;
    }

    public static String getSubId() {
        notNull(mApplicationContext, "applicationContext");
        return mSubId;
    }

}
