/*
 * Gathers device facts into a JSON section: screen metrics, orientation, build and OS details,
 * locale, default browser, advertising id and, when enabled, the last known location. The
 * singleton is filled from the first Context. Later getInstance calls reuse it and reload only the
 * location, so the screen, build and advertising values stay as first read. Orientation is read
 * again on every toJson call. The location and advertising-id steps cast the stored Context to
 * Activity.
 */
package rm.com.android.sdk.request.info;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.core.AdvertisingIdFetcher;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;

public class DeviceInformation {
    /**
     * Replaced in init by the Context's own resource metrics before loadScreenInfo reads it.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private static DeviceInformation instance = null;
    private Context context;
    private JSONObject locationJson;
    private JSONObject screenJson;
    private int height;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String apiLevel;
    private String locale;
    private String browserPackage;
    private int width;
    private float density;
    private int densityDpi;
    private String limitAdTracking;
    private String advertisingId;

    private DeviceInformation(Context context) {
        init(context);
    }

    /**
     * Unlike AppInformation, a repeat call refreshes the location. The Context passed on later
     * calls is ignored.
     */
    public static DeviceInformation getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInformation.class) {
                if (instance == null) {
                    instance = new DeviceInformation(context);
                }
            }
        } else {
            instance.refresh();
        }

        return instance;
    }

    private void putLocation(JSONObject jsonObject, Location location) {
        JsonUtils.putStringIfNotEmpty(jsonObject, "latitude", Double.toString(location.getLatitude()));
        JsonUtils.putStringIfNotEmpty(jsonObject, "longitude", Double.toString(location.getLongitude()));
        JsonUtils.putStringIfNotEmpty(jsonObject, "accuracy", Float.toString(location.getAccuracy()));
    }

    private void init(Context context) {
        this.context = context;

        // Must run before loadScreenInfo, which takes the width, height and density from these
        // metrics.
        displayMetrics = context.getResources().getDisplayMetrics();

        loadScreenInfo();
        loadBuildInfo();
        loadAdvertisingId();
        loadLocation();
    }

    private void refresh() {
        loadLocation();
    }

    private void loadScreenInfo() {
        screenJson = new JSONObject();

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;

        JsonUtils.putStringIfNotEmpty(screenJson, "width", Integer.toString(width));
        JsonUtils.putStringIfNotEmpty(screenJson, "height", Integer.toString(height));
        JsonUtils.putStringIfNotEmpty(screenJson, "scale", Float.toString(density));
        JsonUtils.putStringIfNotEmpty(screenJson, "density_dpi", Integer.toString(densityDpi));
    }

    private void loadBuildInfo() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;

        osVersion = Build.VERSION.RELEASE;
        apiLevel = Integer.toString(Build.VERSION.SDK_INT);

        // Locale.toString separates parts with underscores, so for example en_US becomes en-US.
        locale = Locale.getDefault().toString()
                       .replace('_', '-');

        // A VIEW intent for a bare http URI resolves to the default handler for web links.
        // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category, and
        // a null result leaves browserPackage null.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        browserPackage = resolveInfo == null ? null : resolveInfo.activityInfo.packageName;
    }

    private void loadAdvertisingId() {
        try {
            // Any exception is only logged under the AdvertisingIdClient tag, which leaves both
            // advertising fields unset.
            AdvertisingIdFetcher.AdvertisingIdInfo idInfo = AdvertisingIdFetcher.getAdvertisingIdInfo((Activity) context);
            if (idInfo != null) {
                limitAdTracking = Boolean.toString(idInfo.isLimitAdTrackingEnabled());
                advertisingId = idInfo.getAdvertisingId();
            }
        } catch (Exception e) {
            Log.d("AdvertisingIdClient", e.getMessage());
        }
    }

    /**
     * When Settings.locationEnabled is false, nothing changes and the earlier locationJson is
     * kept. When it is true, a fresh empty object replaces the old one before any early return, so
     * a refresh that finds no location clears the earlier coordinates.
     */
    private void loadLocation() {
        if (Settings.locationEnabled) {
            locationJson = new JSONObject();

            Activity activity = (Activity) context;

            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager == null) {
                return;
            }

            Location fine = null;
            Location coarse = null;

            int fineLocationPermissionCheck =
                    activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            // GPS is read only with the fine-location permission, and the network provider only
            // with the coarse one.
            if (fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                fine = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            int coarseLocationPermissionCheck = activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                coarse =
                        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }


            if (fine == null && coarse == null) {
                return;
            }

            if (fine == null) {
                putLocation(locationJson, coarse);
                return;
            }

            if (coarse == null) {
                putLocation(locationJson, fine);
                return;
            }

            // When both fixes exist, the newer one by getTime wins, and a tie goes to GPS. For
            // example, a GPS fix at 1000 ms and a network fix at 1500 ms gives the network fix.
            if (fine.getTime() >= coarse.getTime()) {
                putLocation(locationJson, fine);
                return;
            }

            putLocation(locationJson, coarse);
        }
    }

    public JSONObject toJson() {
        JSONObject deviceJSON = new JSONObject();
        JsonUtils.putJsonIfNotEmpty(deviceJSON, "screen", screenJson);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "orientation", getOrientation());
        JsonUtils.putStringIfNotEmpty(deviceJSON, "manufacturer", manufacturer);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "model", model);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "api", apiLevel);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "os_version", osVersion);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "locale", locale);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "browser", browserPackage);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "identifier_for_advertising", advertisingId);
        JsonUtils.putStringIfNotEmpty(deviceJSON, "limit_ad_tracking", limitAdTracking);

        JsonUtils.putJsonIfNotEmpty(deviceJSON, "location", locationJson);

        return deviceJSON;
    }

    /**
     * Maps the display's rotation constant to a degree string, and any other value gives "-1". It
     * is queried on every call rather than cached.
     */
    public String getOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        // acquire orientation

        if (rotation == Surface.ROTATION_0) {
            return "0";
        } else if (rotation == Surface.ROTATION_90) {
            return "90";
        } else if (rotation == Surface.ROTATION_180) {
            return "180";
        } else if (rotation == Surface.ROTATION_270) {
            return "270";
        }

        return "-1";
    }
}
