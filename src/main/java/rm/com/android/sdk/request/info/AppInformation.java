/*
 * Reads the host app's package name, display name, version code and name, and requested
 * permissions once, from the first Context passed to getInstance, and serves them as a JSON
 * section. Loading runs in the constructor in a fixed order, because the app-name and version
 * lookups both use the package name that is read first.
 */
package rm.com.android.sdk.request.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;

public class AppInformation {
    /**
     * Created on the first getInstance call; later calls ignore their Context and return this
     * object with the values loaded at that time.
     */
    private static AppInformation instance;
    private Context context;
    private String packageName;
    private String appName;
    private String versionCode;
    private String versionName;
    private JSONArray permissions;

    private AppInformation(Context context) {
        init(context);
    }

    public static AppInformation getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInformation.class) {
                if (instance == null) {
                    instance = new AppInformation(context);
                }
            }
        }

        return instance;
    }

    private void init(Context context) {
        this.context = context;

        loadPackageName();
        loadAppName();
        loadVersionAndPermissions();
    }

    private void loadPackageName() {
        packageName = context.getPackageName();
    }

    private void loadAppName() {
        Resources applicationResources = context.getResources();

        // Looks up a string resource named app_name in the app's own package. If it is not found,
        // getText falls back to the supplied default "", so appName becomes an empty string.
        int id = applicationResources.getIdentifier("app_name", "string", packageName);

        appName = applicationResources.getText(id, "").toString();
    }

    private void loadVersionAndPermissions() {
        PackageManager manager = context.getPackageManager();

        PackageInfo info;

        try {
            // The GET_PERMISSIONS flag is needed for requestedPermissions to be filled in on the
            // returned PackageInfo.
            info = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("getAppVersionAndPermissions").build().report();
            info = null;
        }

        int version = info.versionCode;
        String[] permissions = info.requestedPermissions;

        // Stored as a decimal string; for example, version code 42 becomes "42".
        versionCode = Integer.toString(version);
        versionName = info.versionName;
        // The requested permission names become a JSON array, for example
        // ["android.permission.INTERNET"].
        this.permissions = new JSONArray(Arrays.asList(permissions));
    }

    /**
     * True only when getPackageName returned null during loading, and the answer never changes
     * afterwards because loading happens once.
     */
    public boolean isPackageNameMissing() {
        return packageName == null;
    }

    public JSONObject toJson() {
        JSONObject appJSON = new JSONObject();

        JsonUtils.putStringIfNotEmpty(appJSON, "bundle_identifier", packageName);
        JsonUtils.putStringIfNotEmpty(appJSON, "app_name", appName);
        JsonUtils.putStringIfNotEmpty(appJSON, "app_version", versionCode);
        JsonUtils.putStringIfNotEmpty(appJSON, "app_version_name", versionName);
        JsonUtils.putArrayIfNotEmpty(appJSON, "permissions", permissions);

        return appJSON;
    }
}
