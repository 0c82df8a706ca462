/*
 * Reads a banner's image URL, HTML markup and click handler from the server JSON, on top of the
 * common Ad fields.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdSdkException;

/** A banner: an image, or HTML markup ({@link #getHtml()}). */
public class BannerAd extends Ad {

    private final String imageUrl, html, clickHandler;

    /**
     * super runs first, so a null JSON object throws before any banner key is read.
     */
    public BannerAd(JSONObject api, String placement) throws AdSdkException {
        super(api, placement);
        imageUrl = JsonUtils.getString(api, "image");
        html = JsonUtils.getString(api, "html");
        clickHandler = JsonUtils.getString(api, "clickHandler");
    }

    public String getImageUrl() { return imageUrl; }
    public String getHtml() { return html; }
    public String getClickHandler() { return clickHandler; }
}
