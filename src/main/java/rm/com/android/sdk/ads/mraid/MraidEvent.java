/*
 * Holds one JavaScript call into mraid.js for each native-side event.
 */
package rm.com.android.sdk.ads.mraid;

/** Scripts that tell the page's mraid.js ({@link MraidBridge#mraidJsUrl}) what happened. */
enum MraidEvent {
    AD_CLOSED("mraid._fire('close');"),
    /**
     * The tokens that start with % are placeholders. ON_READY carries the ad unit, the maximum and
     * current size, the margins and the state.
     */
    SIZE_CHANGED("mraid._size(%WIDTH,%HEIGHT,%LEFT_MARGIN,%TOP_MARGIN);"),
    STATE_CHANGED("mraid._state('%STATE');"),
    ERROR("mraid._fire('error','%ERROR','%METHOD');"),
    ON_READY("mraid._ready('%AD_UNIT',%MAX_WIDTH,%MAX_HEIGHT,%WIDTH,%HEIGHT,%LEFT_MARGIN,%TOP_MARGIN,'%STATE');"),
    VISIBILITY_CHANGED("mraid._viewable(%IS_VIEWABLE);");

    private final String script;

    MraidEvent(String script) {
        this.script = script;
    }

    String getScript() {
        return script;
    }
}
