/*
 * Holds one survey session's settings, fixed at construction, and three values filled in later
 * through setters: the device id, the tracking-limited flag and an info array.
 */
package com.pollfish.classes;

import android.app.Activity;

import com.pollfish.constants.Position;

import org.json.JSONArray;

/** What one survey session knows about the app and the device. */
public class DeviceSession {
    private final Activity activity;
    private final String apiKey;
    private final boolean forceLanding;
    private final Position position;
    /**
     * Stored as given; no unit or range is checked.
     */
    private final int timeout;
    /**
     * Null until setDeviceId() is called; the constructor does not set it.
     */
    private String deviceId;
    /**
     * False until setTrackingLimited(true) is called.
     */
    private boolean trackingLimited;
    /**
     * Null until setInfoArray() is called; the getter returns this same JSONArray reference, so
     * changes made through it show here.
     */
    private JSONArray infoArray;

    public DeviceSession(Activity activity, String apiKey, boolean forceLanding, Position position, int timeout,
                         boolean autoClose) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.forceLanding = forceLanding;
        this.position = position;
        this.timeout = timeout;
    }

    public Activity getActivity() { return activity; }

    public String getApiKey() { return apiKey; }

    public boolean isForceLanding() { return forceLanding; }

    public Position getPosition() { return position; }

    public int getTimeout() { return timeout; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public boolean isTrackingLimited() { return trackingLimited; }

    public void setTrackingLimited(boolean trackingLimited) { this.trackingLimited = trackingLimited; }

    public JSONArray getInfoArray() { return infoArray; }

    public void setInfoArray(JSONArray infoArray) { this.infoArray = infoArray; }
}
