package rm.com.android.sdk.ads.mraid;

/** The page's requests, as the host of its {@code mraid://} URLs. */
enum MraidCommand {
    CLOSE("close"), SHRINK("shrink"), RESIZE("resize"), EXPAND_WEBVIEW("expand"), USE_CUSTOM_CLOSE("useCustomClose"),
    OPEN("open"), SET_ORIENTATION_PROPERTIES("setOrientationProperties"), PLAY_VIDEO("playVideo"),
    STORE_PICTURE("storePicture"), CREATE_CALENDAR_EVENT("createCalendarEvent"), LOG("log"), UNKNOWN("");

    private final String name;

    MraidCommand(String name) {
        this.name = name;
    }

    /**
     * Matching is exact and case-sensitive. UNKNOWN is skipped, so an empty host can't match it. A
     * host such as "Close", or a null host, returns UNKNOWN.
     */
    static MraidCommand fromName(String host) {
        for (MraidCommand command : values()) {
            if (command != UNKNOWN && command.name.equals(host)) return command;
        }
        return UNKNOWN;
    }

    String getName() {
        return name;
    }
}
