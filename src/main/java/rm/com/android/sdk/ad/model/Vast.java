/*
 * Wraps a video's tracker JSON and returns the list of tracker URLs stored under each event name.
 * Every getter goes through urls with a fixed key, so the JSON is read again on each call and no
 * list is kept.
 */
package rm.com.android.sdk.ad.model;

import java.util.ArrayList;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;

/** The tracker URLs of a video, one list per event name. */
public class Vast {

    /**
     * Keys are event names such as start or midpoint, and each value is expected to be an array of
     * URL strings.
     */
    private final JSONObject vast;

    public Vast(JSONObject vast) {
        this.vast = vast;
    }

    /**
     * getJsonArray looks up the event key, and toStringList turns that array into the list that is
     * returned. How a missing key comes out is left to JsonUtils.
     */
    private ArrayList<String> urls(String event) {
        return JsonUtils.toStringList(JsonUtils.getJsonArray(vast, event));
    }

    public ArrayList<String> getCreativeViewUrls() { return urls("creativeView"); }
    public ArrayList<String> getStartUrls() { return urls("start"); }
    public ArrayList<String> getFirstQuartileUrls() { return urls("firstQuartile"); }
    public ArrayList<String> getMidpointUrls() { return urls("midpoint"); }
    public ArrayList<String> getThirdQuartileUrls() { return urls("thirdQuartile"); }
    public ArrayList<String> getCompleteUrls() { return urls("complete"); }
    public ArrayList<String> getMuteUrls() { return urls("mute"); }
    public ArrayList<String> getUnmuteUrls() { return urls("unmute"); }
    public ArrayList<String> getResumeUrls() { return urls("resume"); }
    public ArrayList<String> getCloseUrls() { return urls("close"); }
    public ArrayList<String> getClickUrls() { return urls("click"); }
    public ArrayList<String> getImpressionUrls() { return urls("impression"); }
    public ArrayList<String> getCompanionCreativeViewUrls() { return urls("companionCreativeView"); }
    public ArrayList<String> getErrorUrls() { return urls("error"); }
}
