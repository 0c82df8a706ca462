/*
 * Builds the SDK section from the given name, falling back to "android" when it is null, and a
 * fixed version string. Each put is guarded on its own, so a failure on one key is reported and
 * the other key is still written.
 */
package rm.com.android.sdk.request.info;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.core.ErrorReport;

public final class SdkInformation {
    public static JSONObject toJson(String name) {
        JSONObject sdkJSON = new JSONObject();
        try {
            sdkJSON.put("name", name == null ? "android" : name);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("name" + "getSdkInformationJson").build().report();
        }
        try {
            sdkJSON.put("version", "10.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("version" + "getSdkInformationJson").build().report();
        }

        return sdkJSON;
    }
}
