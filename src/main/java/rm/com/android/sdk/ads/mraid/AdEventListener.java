package rm.com.android.sdk.ads.mraid;

/** What the MRAID page asks of its view (see {@link AdEventRelay}). */
interface AdEventListener {
    void onClose();

    void onShrink();

    void onResize(int width, int height, int offsetX, int offsetY, String closePosition, boolean allowOffscreen);

    void onExpand(String url, boolean useCustomClose);

    void setCustomClose(boolean useCustomClose);

    void onUrlClicked(String url);

    void setOrientation(boolean allowOrientationChange, int forcedOrientation);

    void playVideo(String url);
}
