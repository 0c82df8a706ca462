package com.pollfish.classes;

/** The device's advertising id pair that the config step hands to the controller. */
public class SurveyInfo {
    private final String deviceId;
    private final boolean trackingLimited;

    public SurveyInfo(String deviceId, boolean trackingLimited) {
        this.deviceId = deviceId;
        this.trackingLimited = trackingLimited;
    }

    public String getDeviceId() { return deviceId; }

    public boolean isTrackingLimited() { return trackingLimited; }
}
