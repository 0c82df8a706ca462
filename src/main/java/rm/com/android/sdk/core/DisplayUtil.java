/*
 * Static helpers with no state. Two of them convert sizes between dp and px using the display
 * density. Others test strings, parse text leniently into booleans and integers, check bit flags,
 * and probe at runtime whether the WebView class exists. The constants hold the close button's
 * size and margin in dp, along with the encoded images for the close, end-card, replay and sound
 * buttons.
 */
package rm.com.android.sdk.core;

import android.content.Context;

/** Sizes, string tests and the SDK's built-in button images (plain placeholder PNGs). */
public class DisplayUtil {

    public static final int closeButtonSizeDp = 30, closeButtonMarginDp = 10;

    public static final String closeButtonImage = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mMwNjb+jw8zjAwFAE+UZgG4pzt+AAAAAElFTkSuQmCC";
    public static final String endCardImage = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mMIXmT0Hx9mGBkKALiiiYEh47lhAAAAAElFTkSuQmCC";
    public static final String replayButtonImage = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNwadT6jw8zjAwFAHd5e4FIcTKUAAAAAElFTkSuQmCC";
    public static final String soundOnButtonImage = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mM49HDXf3yYYWQoAADRetcBYKaNbQAAAABJRU5ErkJggg==";
    public static final String soundOffButtonImage = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mPo6Oj4jw8zjAwFAFBjpcGnqk0YAAAAAElFTkSuQmCC";

    public static int dpToPx(Context context, int dp) {
        // Scales by density and rounds to the nearest pixel: 30 dp at density 1.5 gives 45 px, and
        // 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(int px, Context context) {
        // Returns a fraction with no rounding: 45 px at density 1.5 gives 30.0, and 10 px at
        // density 3 gives about 3.33.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isInvalid(String s) {
        // The four-letter text null also counts as invalid, in addition to a null reference or an
        // empty string.
        return isEmpty(s) || "null".equals(s);
    }

    public static boolean parseBoolean(String s, boolean def) {
        // Case-insensitive: TRUE gives true and False gives false; any other text, null included,
        // gives def.
        return "true".equalsIgnoreCase(s) || (!"false".equalsIgnoreCase(s) && def);
    }

    public static Integer parseInteger(String s) {
        try {
            // Returns null instead of throwing when the text is null, blank or not a whole number,
            // for example 12a or a value above Integer.MAX_VALUE.
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean hasFlag(int value, int flag) {
        // True only when every bit of flag is set in value. With value 6, flag 2 gives true and
        // flag 5 gives false, because 6 & 5 is 4. A flag of 0 is always true.
        return (value & flag) == flag;
    }

    public static boolean canUseWebView() {
        try {
            // Looks the class up by name, so a runtime without WebView returns false instead of
            // failing on first use.
            Class.forName("android.webkit.WebView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
