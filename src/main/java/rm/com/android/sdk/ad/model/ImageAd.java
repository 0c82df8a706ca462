/*
 * Reads a fullscreen ad's content from the server JSON on top of the common Ad fields: the HTML,
 * the top and bottom images, a content URL, portrait and landscape images, a close button image
 * and the click handler. Each value is read once and kept in a final field.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdSdkException;

/** A fullscreen ad that is an image or HTML. */
public class ImageAd extends Ad {

    private final String html, topImage, bottomImage, contentUrl, portraitUrl, landscapeUrl, closeButtonUrl, clickHandler;

    /**
     * A null object throws in super before any of these reads.
     */
    public ImageAd(JSONObject api, String placement) throws AdSdkException {
        super(api, placement);
        html = JsonUtils.getString(api, "html");
        topImage = JsonUtils.getString(api, "topImage");
        bottomImage = JsonUtils.getString(api, "bottomImage");
        contentUrl = JsonUtils.getString(api, "contentUrl");
        // Three fields differ from their JSON keys: portraitUrl reads imagePortrait, landscapeUrl
        // reads imageLandscape and closeButtonUrl reads closeButton.
        portraitUrl = JsonUtils.getString(api, "imagePortrait");
        landscapeUrl = JsonUtils.getString(api, "imageLandscape");
        closeButtonUrl = JsonUtils.getString(api, "closeButton");
        clickHandler = JsonUtils.getString(api, "clickHandler");
    }

    public String getHtml() { return html; }
    public String getTopImage() { return topImage; }
    public String getBottomImage() { return bottomImage; }
    public String getContentUrl() { return contentUrl; }
    public String getPortraitUrl() { return portraitUrl; }
    public String getLandscapeUrl() { return landscapeUrl; }
    public String getCloseButtonUrl() { return closeButtonUrl; }

    /** How a click opens: "browser" or "webview". */
    public String getClickHandler() { return clickHandler; }
}
