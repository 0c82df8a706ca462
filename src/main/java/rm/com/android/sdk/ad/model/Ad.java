/*
 * Holds the fields that every server ad carries, read by key from the ad's JSON object. Subclasses
 * call this constructor first and then read their own keys from the same object.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdSdkException;

/** The fields every ad of the server carries; {@code name} is the fetch id sent back with its events. */
public class Ad {

    /**
     * Protected and not final, unlike the other fields, so subclasses can change it after
     * construction.
     */
    protected String name;
    private final String campaignId, format, id, title;

    /**
     * A null object throws AdSdkException before any key is read, so every subclass inherits that
     * check.
     */
    public Ad(JSONObject api, String placement) throws AdSdkException {
        if (api == null) {
            throw new AdSdkException("No ad was received");
        }
        name = JsonUtils.getString(api, "name");
        campaignId = JsonUtils.getString(api, "campaignId");
        format = JsonUtils.getString(api, "format");
        id = JsonUtils.getString(api, "id");
        title = JsonUtils.getString(api, "title");
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
