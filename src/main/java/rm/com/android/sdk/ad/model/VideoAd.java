/*
 * Builds a video ad from an API JSON object, reading its media URLs, player control assets, click
 * handler, skip time and an optional VAST section. After reading everything, it requires the video
 * and both orientation images to be valid. Otherwise it reports an error under the rewarded-video
 * unit and throws AdSdkException.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.exception.AdSdkException;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.core.JsonUtils;

public class VideoAd extends Ad {

	/**
	 * Protected, so subclasses can read these fields directly as well as through the getters.
	 */
	protected final String imagePortrait;
	protected final String imageLandscape;
	protected final String video;
	protected final String sliderBackground;
	protected final String sliderColor;
	protected final String closeButton;
	protected final String replayButton;
	protected final String soundOn;
	protected final String soundOff;
	protected final String clickHandler;
	protected final String placement;
	/**
	 * Read from the videoSkipTime key.
	 */
	private int skipTime;
	private Vast vast;

	public VideoAd(JSONObject api, String placement)
			throws AdSdkException {
		super(api, placement);
		this.skipTime = JsonUtils.getInt(api, "videoSkipTime");
		this.placement = placement;
		this.imagePortrait = JsonUtils.getString(api, "imagePortrait");
		this.imageLandscape = JsonUtils.getString(api, "imageLandscape");
		this.video = JsonUtils.getString(api, "video");
		this.sliderBackground = JsonUtils.getString(api, "sliderBackground");
		this.sliderColor = JsonUtils.getString(api, "sliderColor");
		this.closeButton = JsonUtils.getString(api, "closeButton");
		this.replayButton = JsonUtils.getString(api, "replayButton");
		this.soundOn = JsonUtils.getString(api, "soundOn");
		this.soundOff = JsonUtils.getString(api, "soundOff");
		this.clickHandler = JsonUtils.getString(api, "clickHandler");
		// VAST data is optional: vast stays null when no object comes back for the key, so callers
		// of getVast must handle null.
		JSONObject vastObject = JsonUtils.getJsonObject(api, "vast");
		if (vastObject != null) {
			vast = new Vast(vastObject);
		}
		// Only these three are required; the slider, button, sound and click-handler values are
		// not checked here.
		if (DisplayUtil.isInvalid(video)
				|| DisplayUtil.isInvalid(imagePortrait)
				|| DisplayUtil.isInvalid(imageLandscape)){
			// The report is keyed by placement, so the failing placement can be identified.
			new ErrorReport.Builder(new Exception())
					.setAdUnit(Rm.AdUnit.REWARDED_VIDEO)
					.setLocation("createModelVideo")
					.setKey(placement)
					.build()
					.report();
			throw new AdSdkException("Not received");
		}
	}

	public String getImagePortrait() {
		return imagePortrait;
	}

	public String getImageLandscape() {
		return imageLandscape;
	}

	/**
	 * Returns the name field inherited from Ad.
	 */
	public String getName() {
		return name;
	}

	public String getPlacement() {
		return placement;
	}

	public String getClickHandler() {
		return clickHandler;
	}

	public String getCloseButton() {
		return closeButton;
	}

	public String getVideo() {
		return video;
	}

	public String getSliderColor() {
		return sliderColor;
	}

	public String getSliderBackground() {
		return sliderBackground;
	}

	public String getReplayButton() {
		return replayButton;
	}

	public String getSoundOn() {
		return soundOn;
	}

	public String getSoundOff() {
		return soundOff;
	}

	public int getSkipTime() {
		return skipTime;
	}

	public Vast getVast() {
		return vast;
	}
}
