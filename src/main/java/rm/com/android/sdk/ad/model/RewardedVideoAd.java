/*
 * Adds the offer and confirmation texts to the video fields that VideoAd reads, and gives a short
 * summary string for debugging.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdSdkException;

/** A video whose completion earns a reward; may ask before playing and before closing early. */
public class RewardedVideoAd extends VideoAd {

    private final String offerMessage, confirmationMessage;

    /**
     * VideoAd runs first, so all video fields exist before the two message keys are read.
     */
    public RewardedVideoAd(JSONObject api, String placement) throws AdSdkException {
        super(api, placement);
        offerMessage = JsonUtils.getString(api, "offerMessage");
        confirmationMessage = JsonUtils.getString(api, "confirmationMessage");
    }

    public String getOfferMessage() { return offerMessage; }
    public String getConfirmationMessage() { return confirmationMessage; }

    /**
     * Combines the campaign id, VideoAd's getVideo() and the offer message into one line.
     */
    public String toDebugString() {
        return "RewardedVideoAd{campaign=" + getCampaignId() + ", video=" + getVideo() + ", offer=" + offerMessage + "}";
    }
}
