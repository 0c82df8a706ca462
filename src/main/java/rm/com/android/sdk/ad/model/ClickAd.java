/*
 * Holds a link-style ad built from an API JSON object. It adds a click handler and the placement
 * to what Ad already parses.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.core.JsonUtils;

public class ClickAd extends Ad {

	private final String clickHandler;
	private final String placement;

	public ClickAd(JSONObject api, String placement)
			throws AdSdkException {
		super(api, placement);
		// Falls back to "browser" only when the key is absent.
		this.clickHandler = api.has("clickHandler") ? JsonUtils.getString(api, "clickHandler") : "browser";
		this.placement = placement;
	}

	public String getName() {
		return this.name;
	}

	public String getClickHandler() {
		return this.clickHandler;
	}

}
