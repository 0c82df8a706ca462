package rm.com.android.sdk.core;

import org.json.JSONObject;

/** Server switches, from the {@code "settings"} object of each ad response. */
public class Settings {

    public static boolean debugEnabled;
    public static boolean locationEnabled;

    public static void update(JSONObject settings) {
        debugEnabled = JsonUtils.getBoolean(settings, "debugEnabled", debugEnabled);
        locationEnabled = JsonUtils.getBoolean(settings, "locationEnabled", locationEnabled);
    }
}
