/*
 * Null-tolerant helpers for reading from and writing to org.json objects. Readers return a
 * fallback (null, -1 or a caller default) when the object is null, the key is missing or the value
 * has the wrong type, and they report any JSONException through ErrorReport. Writers skip the put
 * when the target is null, the key is empty, or the value is null or empty, so absent data never
 * appears as a key.
 */
package rm.com.android.sdk.core;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static String getString(JSONObject json, String key) {
        if (json != null) {
            // isNull is true both for a missing key and for an explicit JSON null, so both return
            // null; other values, such as numbers, come back as their string form.
            if (!json.isNull(key)) {
                try {
                    return json.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("getStringFromJson").build().report();
                }
            }
        }
        return null;
    }

    /**
     * Converts every element with toString, so numbers and nested objects become text. If reading
     * an element throws, the loop stops and the elements collected so far are returned.
     */
    public static ArrayList<String> toStringList(JSONArray jArray) {
        ArrayList<String> result = new ArrayList<>();
        if (jArray != null) {
            int len = jArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    result.add(jArray.get(i).toString());
                } catch (JSONException ignored) {
                    break;
                }
            }
        }
        return result;
    }

    public static void putIntIfNotEmpty(JSONObject json, String key, Integer value) {
        if (json != null) {
            if (!DisplayUtil.isEmpty(key)) {
                // A null value is skipped, but zero and negative numbers are stored.
                if (value != null) {
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ErrorReport.Builder(e).setLocation("putIfNotEmpty").build().report();
                    }
                }
            }
        }
    }

    public static void putStringIfNotEmpty(JSONObject json, String key, String value) {
        if (json != null) {
            if (!TextUtils.isEmpty(key)) {
                // An empty string counts as empty and is not stored, e.g. value "" leaves json
                // unchanged.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ErrorReport.Builder(e).setLocation("putIfNotEmpty").build().report();
                    }
                }
            }
        }
    }

    public static void putArrayIfNotEmpty(JSONObject json, String key, JSONArray value) {
        if (json != null) {
            if (!TextUtils.isEmpty(key)) {
                if (value != null) {
                    // An array with no elements is skipped, so a key never maps to [].
                    if (value.length() > 0) {
                        try {
                            json.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new ErrorReport.Builder(e).setLocation("putArrayIfNotEmpty").build().report();
                        }
                    }
                }
            }
        }
    }

    public static void putJsonIfNotEmpty(JSONObject json, String key, JSONObject value) {
        if (json != null) {
            if (!TextUtils.isEmpty(key)) {
                if (value != null) {
                    // An object with no keys is skipped, so a key never maps to {}.
                    if (value.length() > 0) {
                        try {
                            json.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new ErrorReport.Builder(e).setLocation("putJsonIfNotEmpty").build().report();
                        }
                    }
                }
            }
        }
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // The value is read as a string first, so a stored boolean true and the text
                    // "true" both reach DisplayUtil.parseBoolean, with def passed along.
                    return DisplayUtil.parseBoolean(json.getString(key), def);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("getBooleanFromJson").build().report();
                }
            }
        }
        return def;
    }

    public static int getInt(JSONObject json, String key) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // Per org.json, getInt also accepts numeric strings and truncates doubles.
                    // Because -1 is returned on failure, a stored -1 cannot be told apart from a
                    // missing key.
                    return json.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("getIntFromJson").build().report();
                }
            }
        }
        return -1;
    }

    public static double getDouble(JSONObject json, String key) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // Only Double and Integer values are converted; anything else, such as a Long
                    // or a string, falls through to -1 without a report, e.g. {"p":"2.5"} gives
                    // -1.
                    if (json.get(key) instanceof Double) {
                        return (Double) json.get(key);
                    }
                    if (json.get(key) instanceof Integer) {
                        return 1d * (Integer) json.get(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("getDoubleFromJson").build().report();
                }
            }
        }
        return -1;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // Throws when the value is present but is not an object, which leads to a
                    // report and a null result.
                    return json.getJSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("getJsonFromJson").build().report();
                }
            }
        }
        return null;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // Throws when the value is present but is not an array, which leads to a
                    // report and a null result.
                    return json.getJSONArray(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("getArrayFromJson").build().report();
                }
            }
        }
        return null;
    }
}
