package rm.com.android.sdk.core;

/** What a request to the ad server is for; {@link #getOperation()} is its {@code route.operation}. */
public enum AdEvent {
    FETCH("fetch"), AD_RECEIVED("adReceived"), IMPRESSION("impression"), CLICK("click"), ERROR("error"), TIME("time"), VIDEO_EVENT("videoEvent");

    private final String operation;

    AdEvent(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
