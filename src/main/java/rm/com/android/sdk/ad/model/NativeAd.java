/*
 * Builds a native ad from an API JSON object and rejects it when its content fails validation. The
 * constructor reads every field through its setters, then validates in one of two modes depending
 * on whether HTML was received. On failure it reports an error and throws AdSdkException. The
 * other members are plain accessors over the parsed fields.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.core.JsonUtils;

public class NativeAd extends Ad {

	/**
	 * Rating number's users
	 */
	private int ratingUsers;
	/**
	 * Price of the app or game
	 */
	private double price;
	/**
	 * Rating of the app, game or video
	 */
	private double ratingStars;
	/**
	 * Summary of the app/game
	 */
	private String description;
	/**
	 * URL of the icon image
	 */
	private String iconImageUrl;
	/**
	 * URL of the main image
	 */
	private String mainImageUrl;
	/**
	 * Call to action text
	 */
	private String callToAction;
	/**
	 * Destiny for the click
	 */
	private String clickHandler;
	/**
	 * Title of the ad
	 */
	private String title;
	/**
	 * Name of the market that this ad is on
	 */
	private String market;
	/**
	 * Pre-rendered ad markup; when non-empty, it replaces the per-field checks in the constructor.
	 */
	private String html;

	/**
	 * Shared message for both rejection paths in the constructor.
	 */
	private final String errorMessage = "No image or html was received";

	public NativeAd(JSONObject api, String placement)
			throws AdSdkException {
		super(api, placement);
		// All fields must be set before the checks below, which read them back through the getters
		// and fields.
		setClickHandler(JsonUtils.getString(api, "clickHandler"));
		setHtml(JsonUtils.getString(api, "html"));
		setPrice(JsonUtils.getDouble(api, "price"));
		setTitle(JsonUtils.getString(api, "title"));
		setMarket(JsonUtils.getString(api, "market"));
		setRatingUsers(JsonUtils.getInt(api, "ratingUsers"));
		setDescription(JsonUtils.getString(api, "description"));
		setRatingStars(JsonUtils.getDouble(api, "ratingStars"));
		setIconImageUrl(JsonUtils.getString(api, "iconImageUrl"));
		setMainImageUrl(JsonUtils.getString(api, "mainImageUrl"));
		setCallToAction(JsonUtils.getString(api, "callToAction"));
		// With non-empty HTML, only the HTML itself is checked. Otherwise the field checks run
		// only when a title is present, so an ad with both HTML and title empty passes without any
		// check. Example: html empty, title set and price -1 gives getPrice() < 0, so the ad is
		// rejected.
		if (!TextUtils.isEmpty(this.html)) {
			if (DisplayUtil.isInvalid(getHtml())){
				// The error is reported before the throw, keyed by placement under the native
				// unit.
				new ErrorReport.Builder(new Exception())
						.setAdUnit(Rm.AdUnit.NATIVE)
						.setLocation("createModelVideo")
						.setKey(placement)
						.build()
						.report();
				throw new AdSdkException(errorMessage);
			}
		} else if (!TextUtils.isEmpty(this.title) && (
						getPrice() < 0 ||
						DisplayUtil.isInvalid(getTitle()) ||
						DisplayUtil.isInvalid(getMarket()) ||
						getRatingUsers() < 0 ||
						DisplayUtil.isInvalid(getDescription()) ||
						getRatingStars() < 0 ||
						DisplayUtil.isInvalid(getIconImageUrl()) ||
						DisplayUtil.isInvalid(getMainImageUrl()) ||
						DisplayUtil.isInvalid(getCallToAction()))
						){
			// One negative number, or one string that DisplayUtil.isInvalid rejects, in any
			// checked field fails the whole ad.
			new ErrorReport.Builder(new Exception())
					.setAdUnit(Rm.AdUnit.NATIVE)
					.setLocation("createModelVideo")
					.setKey(placement)
					.build()
					.report();
			throw new AdSdkException(errorMessage);
		}
	}

	public int getRatingUsers() {
		return ratingUsers;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setRatingUsers(int ratingUsers) {
		this.ratingUsers = ratingUsers;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public double getPrice() {
		return price;
	}

	public void setRatingStars(double ratingStars) {
		this.ratingStars = ratingStars;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getRatingStars() {
		return ratingStars;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setMainImageUrl(String mainImageUrl) {
		this.mainImageUrl = mainImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	/**
	 * Returns the name field inherited from Ad.
	 */
	public String getName() {
		return name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setClickHandler(String clickHandler) {
		this.clickHandler = clickHandler;
	}

	public String getMainImageUrl() {
		return mainImageUrl;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getMarket() {
		return market;
	}

	public String getTitle() {
		return title;
	}

	public String getClickHandler() {
		return clickHandler;
	}

	public String getHtml() {
		return html;
	}

}
