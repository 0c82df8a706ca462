/*
 * Carries messages both ways between native code and the MRAID script inside a WebView. The notify
 * and fire methods fill the placeholders of an MraidEvent script and run it as a javascript: URL.
 * handleCommand takes an MRAID command URL, turns its host into an MraidCommand and its query into
 * parameters, and runrunCommand dispatches it to an AdEventListener. Bad URLs, unknown commands
 * and exceptions thrown by a command are all sent back to the script through notifyError.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.pm.ActivityInfo;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.DisplayUtil;

public class MraidBridge {

    /**
     * A public, mutable default. buildHtml takes its script URL as a parameter and does not read
     * this field.
     */
    public static String mraidJsUrl = "https://s3.amazonaws.com/test-localhost2/mraid.js";

    /**
     * Puts a script tag for the MRAID library, a zero body margin and an initial-scale=1 viewport
     * in front of the creative markup, which is appended unchanged.
     */
    public static String buildHtml(String urlContent, String mraidJsUrl) {
        return new StringBuilder().append("<script src=\"").append(mraidJsUrl)
                .append("\"></script> <style> body { margin : 0px; } </style>")
                .append("<meta name=\"viewport\" content=\"initial-scale=1\">")
                .append(urlContent).toString();
    }

    /**
     * Allowing unregistered parameters keeps every name. Without it, UrlQuerySanitizer would drop
     * any name that had not been registered. parseUrl is given the whole command URL and reads its
     * query part.
     */
    private static List<UrlQuerySanitizer.ParameterValuePair> parseQuery(String query) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(query);
        return sanitizer.getParameterList();
    }

    public static void notifyAdClosed(WebView webView) {
        webView.loadUrl("javascript:" + MraidEvent.AD_CLOSED.getScript());
    }

    public static void notifySizeChanged(WebView webView, int width, int height, int marginX, int marginY) {
        final String command = ("javascript:" + MraidEvent.SIZE_CHANGED.getScript())
                .replace("%WIDTH", String.valueOf(width))
                .replace("%HEIGHT", String.valueOf(height))
                .replace("%LEFT_MARGIN", String.valueOf(marginX))
                .replace("%TOP_MARGIN", String.valueOf(marginY));
        webView.loadUrl(command);
    }

    public static void notifyStateChanged(WebView webView, String state) {
        final String command = ("javascript:" + MraidEvent.STATE_CHANGED.getScript())
                .replace("%STATE", state);
        webView.loadUrl(command);
    }

    public static void notifyError(WebView webView, String message, String action) {
        final String command = ("javascript:" + MraidEvent.ERROR.getScript())
                .replace("%ERROR", escapeJsString(message))
                .replace("%METHOD", escapeJsString(action));
        webView.loadUrl(command);
    }

    /**
     * %MAX_WIDTH and %MAX_HEIGHT must be replaced before %WIDTH and %HEIGHT. Each shorter
     * placeholder is contained in the longer one, so the reverse order would leave a MAX_ prefix
     * in front of the scaled number.
     */
    public static void fireReadyEvent(WebView webView, String state, String adUnit, int width, int height, int scaledWidth, int scaledHeight, int marginX, int marginY) {
        String command = ("javascript:" + MraidEvent.ON_READY.getScript())
                .replace("%AD_UNIT", adUnit)
                .replace("%MAX_WIDTH", String.valueOf(width))
                .replace("%MAX_HEIGHT", String.valueOf(height))
                .replace("%WIDTH", String.valueOf(scaledWidth))
                .replace("%HEIGHT", String.valueOf(scaledHeight))
                .replace("%LEFT_MARGIN", String.valueOf(marginX))
                .replace("%TOP_MARGIN", String.valueOf(marginY))
                .replace("%STATE", String.valueOf(state));
        Logger.log("fireReadyEvent - " + command);
        webView.loadUrl(command);
    }

    /**
     * A URI syntax error is reported back to the script. A scheme other than mraid is ignored
     * without any notice. For scheme mraid with host resize, the command is RESIZE, and the query
     * supplies width, height, offsetX and offsetY.
     */
    public static void handleCommand(WebView webView, String query, AdEventListener delegate) {
        URI source;

        try {
            source = new URI(query);
        } catch (URISyntaxException e) {
            Logger.error("Invalid MRAID URL: " + query);
            notifyError(webView, "MRAID command url invalid", query);
            return;
        }

        if (!"mraid".equals(source.getScheme())) return;

        String commandString = source.getHost();
        MraidCommand command = MraidCommand.fromName(commandString);

        if (command == MraidCommand.UNKNOWN) {
            Logger.log("unkown command - " + commandString);
            notifyError(webView, "MRAID command unknown", commandString);
            return;
        }

        Map<String, String> params = new HashMap<>();

        // When a parameter name repeats, the last value wins, because put overwrites.
        for (UrlQuerySanitizer.ParameterValuePair keyPair : parseQuery(query))
            params.put(keyPair.mParameter, keyPair.mValue);

        // Any exception from a command, including the missing-parameter ones thrown below, becomes
        // an error event naming the command instead of propagating.
        try {
            runCommand(webView, command, params, delegate);
        } catch (Exception e) {
            notifyError(webView, e.getMessage(), command.toString());
        }
    }


    private static void runCommand(WebView webView, MraidCommand command, Map<String, String> params, AdEventListener delegate) throws Exception {
        Logger.log("RUN - " + command.getName());
        switch (command) {
            case CLOSE:
                delegate.onClose();
                break;
            case SHRINK:
                delegate.onShrink();
                break;
            case RESIZE:
                Integer width = DisplayUtil.parseInteger(params.get("width"));
                Integer height = DisplayUtil.parseInteger(params.get("height"));
                Integer offsetX = DisplayUtil.parseInteger(params.get("offsetX"));
                Integer offsetY = DisplayUtil.parseInteger(params.get("offsetY"));
                // All four geometry values are required. Any of them that parseInteger returns as
                // null aborts the resize.
                if (width == null || height == null || offsetX == null || offsetY == null) {
                    throw new Exception("Attempted  to call Resize without all required parameters");
                }

                String customClosePosition = params.get("customClosePosition");
                // Defaults: the close button sits top-right, and offscreen placement is allowed.
                if (customClosePosition == null) customClosePosition = "top-right";

                boolean allowOffscreen = DisplayUtil.parseBoolean(params.get("allowOffscreen"), true);
                delegate.onResize(width, height, offsetX, offsetY, customClosePosition, allowOffscreen);
                break;
            case EXPAND_WEBVIEW:
                boolean shouldUseCustomClose = DisplayUtil.parseBoolean(params.get("shouldUseCustomClose"), false);
                 String expandUrl = params.get("url");
                 delegate.onExpand(expandUrl, shouldUseCustomClose);
                break;
            case USE_CUSTOM_CLOSE:
                 boolean useCustomClose = DisplayUtil.parseBoolean(params.get("shouldUseCustomClose"), false);
                delegate.setCustomClose(useCustomClose);
                break;
            case OPEN:
                String openUrl = params.get("url");
                if (TextUtils.isEmpty(openUrl)) {
                    throw new Exception("Attempted  to call Open without URL");
                }
                delegate.onUrlClicked(openUrl);
                break;
            case SET_ORIENTATION_PROPERTIES:
                boolean allowOrientationChange = DisplayUtil.parseBoolean(params.get("allowOrientationChange"), false);
                final int orientation = parseOrientation(params.get("forceOrientation"));
                delegate.setOrientation(allowOrientationChange, orientation);
                break;
            case PLAY_VIDEO:
                delegate.playVideo(params.get("videoUrl"));
                break;
            case STORE_PICTURE:
                String url = params.get("pictureUrl");
                ImageSaver imageSaver = new ImageSaver(webView.getContext());
                // The outcome goes to a StorePictureCallback that holds this WebView and the
                // command.
                imageSaver.saveImage(url, new StorePictureCallback(webView, command));
                break;
            case CREATE_CALENDAR_EVENT:
                CalendarEventCreator.createEvent(webView.getContext(), params);
                break;
            case UNKNOWN:
                throw new Exception("Unspecified MRAID Javascript command");
            case LOG:
                // A missing msg parameter makes replaceAll throw, and handleCommand turns that
                // into an error event.
                Log.w("MRAID Ad Log", params.get("msg").replaceAll("_", " "));
                break;
        }
    }

    public static void notifyVisibilityChanged(WebView webView, boolean isViewable) {
        String command = ("javascript:" + MraidEvent.VISIBILITY_CHANGED.getScript())
                .replace("%IS_VIEWABLE", Boolean.toString(isViewable));
        webView.loadUrl(command);
    }

    private static String escapeJsString(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Only the exact strings portrait and landscape map to fixed orientations. Anything else, null
     * included, gives UNSPECIFIED.
     */
    private static int parseOrientation(String orientation) {
        return "portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : "landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
