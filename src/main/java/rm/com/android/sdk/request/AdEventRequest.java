/*
 * Builds the JSON request bodies the SDK sends for ad events. A single process-wide instance is
 * created by init with a media id and SDK name and read back through getInstance. createRequest,
 * reached through either buildRequest overload, gathers app, device, SDK, event, timing and user
 * sections and merges them in combine under fixed keys. eventRequest builds a lighter body from
 * baseRequest plus the event fields. Timing values come from the TimingTracker record stored for
 * the ad unit and placement, and the operation decides which of them are sent.
 */
package rm.com.android.sdk.request;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.TimingRecord;
import rm.com.android.sdk.core.TimingTracker;
import rm.com.android.sdk.request.info.AppInformation;
import rm.com.android.sdk.request.info.DeviceInformation;
import rm.com.android.sdk.request.info.SdkInformation;
import rm.com.android.sdk.request.info.UserSettings;

public class AdEventRequest {
    /**
     * Volatile so that the double-checked init publishes a fully constructed object to other
     * threads; it stays null until init runs, so getInstance returns null before then.
     */
    private static volatile AdEventRequest instance = null;
    private final String mediaId;
    private final String sdkName;

    /**
     * Compared against the eventType argument in eventRequest: only "close" and "click" add the
     * video click time.
     */
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String closeEvent = "close";

    private AdEventRequest(String mediaId, String sdkName) {
        this.mediaId = mediaId;
        this.sdkName = sdkName;
    }

    /**
     * Only the first call takes effect, and later calls with other values are ignored. The second
     * null check inside the lock stops two threads racing on the first call from each building an
     * instance.
     */
    public static void init(String mediaId, String name) {
        if (instance == null) {
            synchronized (AdEventRequest.class) {
                if (instance == null) {
                    instance = new AdEventRequest(mediaId, name);
                }
            }
        }
    }

    public static AdEventRequest getInstance() {
        return instance;
    }

    public JSONObject getSdkInformation() {
       return SdkInformation.toJson(sdkName);
    }

    /**
     * An exception while reading device data is printed, reported under "getDeviceInformation" and
     * turned into null, so it never reaches createRequest.
     */
    public JSONObject getDeviceInformation(Context context) {
        try {
            return DeviceInformation.getInstance(context).toJson();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("getDeviceInformation").build().report();
            return null;
        }
    }

    private JSONObject getUserInformation() {
        try {
            return UserSettings.getInstance().toJson();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("getUserInformation").build().report();
            return null;
        }
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Overload for ads without a native type or size: it passes null for type, width and height,
     * so baseRequest writes no nativeType.
     */
    public JSONObject buildRequest(Context context, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event) {
        return createRequest(context, null, adUnit, placementId, fetchId, event, null, null);
    }

    public JSONObject buildRequest(Context context, Rm.Native type, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event, Integer width, Integer height) {
        return createRequest(context, type, adUnit, placementId, fetchId, event, width, height);
    }

    /**
     * Each section goes under a fixed key, with the event fields under "route", timing under
     * "analytics" and user settings under "social". Whether a null or empty section, such as the
     * null timingInfo returns when no record exists, ends up in the body is decided by
     * putJsonIfNotEmpty.
     */
    JSONObject combine(JSONObject appJson, JSONObject deviceJson, JSONObject sdkJson, JSONObject eventJson, JSONObject timingJson, JSONObject userJson) {
        JSONObject requestJSON = new JSONObject();

        JsonUtils.putJsonIfNotEmpty(requestJSON, "app", appJson);
        JsonUtils.putJsonIfNotEmpty(requestJSON, "device", deviceJson);
        JsonUtils.putJsonIfNotEmpty(requestJSON, "sdk", sdkJson);
        JsonUtils.putJsonIfNotEmpty(requestJSON, "route", eventJson);
        JsonUtils.putJsonIfNotEmpty(requestJSON, "analytics", timingJson);
        JsonUtils.putJsonIfNotEmpty(requestJSON, "social", userJson);
        return requestJSON;
    }

    /**
     * Returns null when no timing record is stored for this ad unit and placement. Otherwise it
     * picks fields by operation: AD_RECEIVED sends t0 to t3, IMPRESSION t4 to t6, CLICK t7 and
     * TIME t8, and any other operation gives an empty object.
     */
    public JSONObject timingInfo(AdEvent operation, Rm.AdUnit adUnit, String placementId) {
        JSONObject timingObject = new JSONObject();
        TimingRecord entry = TimingTracker.getStoredAd(adUnit, placementId);

        if (entry == null) {
            return null;
        }

        if (AdEvent.AD_RECEIVED.equals(operation)) {
            JsonUtils.putStringIfNotEmpty(timingObject, "t0", String.valueOf(entry.getT0()));
            JsonUtils.putStringIfNotEmpty(timingObject, "t1", String.valueOf(entry.getT1()));
            JsonUtils.putStringIfNotEmpty(timingObject, "t2", String.valueOf(entry.getT2()));
            JsonUtils.putStringIfNotEmpty(timingObject, "t3", String.valueOf(entry.getT3()));
        } else if (AdEvent.IMPRESSION.equals(operation)) {
            JsonUtils.putStringIfNotEmpty(timingObject, "t4", String.valueOf(entry.getT4()));
            JsonUtils.putStringIfNotEmpty(timingObject, "t5", String.valueOf(entry.getT5()));
            JsonUtils.putStringIfNotEmpty(timingObject, "t6", String.valueOf(entry.getT6()));
        }
        if (AdEvent.CLICK.equals(operation)) {
            JsonUtils.putStringIfNotEmpty(timingObject, "t7", String.valueOf(entry.getT7()));
        }
        if (AdEvent.TIME.equals(operation)) {
            JsonUtils.putStringIfNotEmpty(timingObject, "t8", String.valueOf(entry.getT8()));
        }

        return timingObject;
    }

    /**
     * Builds an event body without app, device or timing sections. For example, eventType "click"
     * with videoClickedTime "12" adds event "click" and videoClickTime "12", while "impression"
     * adds only the event field.
     */
    public JSONObject eventRequest(AdEvent operation, Rm.AdUnit adUnit, String placementId, String fetchId, String eventType, String videoClickedTime) {
        JSONObject jsonObject = baseRequest(operation, null, adUnit, placementId, fetchId, null, null);

        JsonUtils.putStringIfNotEmpty(jsonObject, "event", eventType);

        if (closeEvent.equals(eventType) || clickEvent.equals(eventType)) {
            JsonUtils.putStringIfNotEmpty(jsonObject, "videoClickTime", videoClickedTime);
        }

        return jsonObject;

    }

    /**
     * Precondition: operation must not be null, since getOperation is called on it without a
     * check. adUnit and type are converted with toCamelCase only when they are present.
     */
    public JSONObject baseRequest(AdEvent operation, Rm.Native type, Rm.AdUnit adUnit, String placementId, String fetchId, Integer width, Integer height) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putStringIfNotEmpty(jsonObject, "mediaId", mediaId);
        JsonUtils.putStringIfNotEmpty(jsonObject, "placementId", placementId);

        if (adUnit != null) {
            JsonUtils.putStringIfNotEmpty(jsonObject, "adUnit", adUnit.toCamelCase());
        }
        if (type != null) {
            JsonUtils.putStringIfNotEmpty(jsonObject, "nativeType", type.toCamelCase());
        }

        JsonUtils.putStringIfNotEmpty(jsonObject, "operation", operation.getOperation());
        JsonUtils.putStringIfNotEmpty(jsonObject, "fetchId", fetchId);

        JsonUtils.putIntIfNotEmpty(jsonObject, "placementWidth", width);
        JsonUtils.putIntIfNotEmpty(jsonObject, "placementHeight", height);

        return jsonObject;
    }

    /**
     * Delegates to the AppInformation singleton, which keeps the values it loaded from the first
     * Context it was given.
     */
    public boolean isPackageNameMissing(Context context) {
        return AppInformation.getInstance(context).isPackageNameMissing();
    }

    public JSONObject getAppInformation(Context context) {
        return AppInformation.getInstance(context).toJson();
    }

    /**
     * Returns null when the package name is missing or when context, operation or adUnit is null.
     * Any exception while the sections are built is printed, reported and also turned into null.
     */
    public JSONObject createRequest(Context context, Rm.Native type, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent operation, Integer width, Integer height) {
        if (isPackageNameMissing(context) || context == null || operation == null || adUnit == null) {
            return null;
        }

        try {

            JSONObject appInformation = getAppInformation(context);
            JSONObject deviceInformation = getDeviceInformation(context);
            JSONObject sdkInformation = getSdkInformation();
            JSONObject eventInformation = baseRequest(operation, type, adUnit, placementId, fetchId, width, height);
            JSONObject timingJSON = timingInfo(operation, adUnit, placementId);
            return combine(appInformation, deviceInformation, sdkInformation, eventInformation, timingJSON, getUserInformation());
        } catch (Exception e) {
            e.printStackTrace();
            // The fetch id is attached as the report type and the placement id as the key, so a
            // failed build can be matched to its request.
            new ErrorReport.Builder(e).setLocation("create").setType(fetchId).setKey(placementId).build().report();
            return null;
        }
    }
}
