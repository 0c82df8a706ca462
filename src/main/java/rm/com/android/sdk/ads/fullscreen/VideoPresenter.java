/*
 * Drives a fullscreen video ad. It loads the cached VideoAd, prepares the VideoView from the
 * locally cached file, then runs the progress and delay timers while pinging VAST URLs and
 * reporting SDK events. The view holder calls in for clicks, sound, replay and close; the prepared
 * and completion listeners call startPlayback and finishPlayback; the host calls pausePlayback,
 * onResume and onBackPressed. Shared flags tie these together: completed means the end image is
 * showing, replayRequested suppresses first-play events, wasPaused with pausedPosition resumes at
 * the saved point, and hasClicked makes the next prepare end playback. A first close ends
 * playback, and a close after completion dismisses the ad.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.widget.VideoView;

import java.util.ArrayList;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.ad.model.VideoAd;
import rm.com.android.sdk.imagecache.ImageDownloader;
import rm.com.android.sdk.banner.click.ClickHandler;
import rm.com.android.sdk.banner.click.ClickWebView;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;

public class VideoPresenter extends BaseAd implements ClickWebView.CloseListener {


    /**
     * Failure messages shared with RewardedVideoView's model check.
     */
    public final String modelErrorMessage = "Couldn't retrieve Video Model";
    public final String noCreativeMessage = "No Video creative found";

    /**
     * These names serve as case labels in fireEvent and trackEvent, so each must stay a constant
     * string literal.
     */
    private final String creativeViewEvent = "creativeView";
    private final String startEvent = "start";
    private final String midpointEvent = "midpoint";
    private final String firstQuartileEvent = "firstQuartile";
    private final String thirdQuartileEvent = "thirdQuartile";
    private final String completeEvent = "complete";
    private final String muteEvent = "mute";
    private final String unmuteEvent = "unmute";
    private final String resumeEvent = "resume";
    private final String closeEvent = "close";
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String companionCreativeViewEvent = "companionCreativeView";
    private final String errorEvent = "error";

    /**
     * progressTimer counts down the remaining playback in one-second ticks. delayTimer runs 1500
     * ms with one-second ticks. Both are cancelled whenever playback pauses, ends or is clicked.
     */
    private CountDownTimer progressTimer;
    private CountDownTimer delayTimer;
    private RmListener.Show listener;

    protected String adId;
    protected VideoAdView videoHolder;
    protected Activity activity;

    /**
     * Set by VideoPreparedListener and cleared on replay; while it is null, sound toggles are
     * ignored and events are not reported to the SDK.
     */
    MediaPlayer mediaPlayer;
    protected VideoAd videoModel;
    boolean playing;
    private boolean soundOn;

    /**
     * Each quartile is sent at most once per presenter; replay doesn't reset these flags, so a
     * replay never resends them.
     */
    private boolean firstQuartileSent;
    private boolean midpointSent;
    private boolean thirdQuartileSent;
    boolean hasClicked;
    /**
     * clickSent is never reset either, so the click event fires once per presenter.
     */
    private boolean clickSent, wasPaused;
    protected boolean completed, replayRequested;
    private int pausedPosition;

    /**
     * Video length in milliseconds, read again on each start; the quartile marks are derived from
     * it.
     */
    int duration;
    private int firstQuartileMs, midpointMs, thirdQuartileMs;

    public VideoPresenter(Activity activity, VideoAdView videoHolder, String adId, RmListener.Show listener) {
        this.activity = activity;
        this.videoHolder = videoHolder;
        this.adId = adId;
        this.listener = listener;
        this.replayRequested = false;

        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        loadVideoModel();
    }

    /**
     * Maps the event name to a report category: impression and click get their own category, and
     * everything else is a generic video event.
     */
    private void trackEvent(Rm.AdUnit adUnit, String adId, String campaignId, String videoEvent, String position, String eventType, Context context) {
        AdEvent adEvent;
        switch (eventType) {
            case impressionEvent:
                adEvent = AdEvent.IMPRESSION;
                break;

            case clickEvent:
                adEvent = AdEvent.CLICK;
                break;

            default:
                adEvent = AdEvent.VIDEO_EVENT;
        }

        AdEventReporter adEventReporter = new AdEventReporter();
        adEventReporter.reportVideoEvent(adUnit, adEvent, adId, campaignId, videoEvent, position, context);

    }

    /**
     * Each mark is checked on its own, so a position past several marks sends all of them in one
     * call. For example, with duration 20000 the marks are 5000, 10000 and 15000, and a first call
     * at 16000 sends all three.
     */
    void trackQuartiles(int position) {
        if (!firstQuartileSent && position >= firstQuartileMs) {
            fireEvent(firstQuartileEvent);
            firstQuartileSent = true;
            Logger.log("firstQuartileSent");
        }

        if (!midpointSent && position >= midpointMs) {
            fireEvent(midpointEvent);
            midpointSent = true;
            Logger.log("midPointSent");
        }

        if (!thirdQuartileSent && position >= thirdQuartileMs) {
            fireEvent(thirdQuartileEvent);
            thirdQuartileSent = true;
            Logger.log("thirdQuartileSent");
        }
    }


    /**
     * Pings every VAST URL for the event, then reports the event with the player's current
     * position. An unknown name pings nothing but is still reported.
     */
    void fireEvent(String eventType) {
        ArrayList<String> urls = new ArrayList<>();
        switch (eventType) {
            case creativeViewEvent:
                urls = videoModel.getVast().getCreativeViewUrls();
                break;
            case startEvent:
                urls = videoModel.getVast().getStartUrls();
                break;
            case midpointEvent:
                urls = videoModel.getVast().getMidpointUrls();
                break;
            case firstQuartileEvent:
                urls = videoModel.getVast().getFirstQuartileUrls();
                break;
            case thirdQuartileEvent:
                urls = videoModel.getVast().getThirdQuartileUrls();
                break;
            case completeEvent:
                urls = videoModel.getVast().getCompleteUrls();
                break;
            case muteEvent:
                urls = videoModel.getVast().getMuteUrls();
                break;
            case unmuteEvent:
                urls = videoModel.getVast().getUnmuteUrls();
                break;
            case resumeEvent:
                urls = videoModel.getVast().getResumeUrls();
                break;
            case closeEvent:
                urls = videoModel.getVast().getCloseUrls();
                break;
            case clickEvent:
                urls = videoModel.getVast().getClickUrls();
                break;
            case impressionEvent:
                urls = videoModel.getVast().getImpressionUrls();
                break;
            case companionCreativeViewEvent:
                urls = videoModel.getVast().getCompanionCreativeViewUrls();
                break;
            case errorEvent:
                urls = videoModel.getVast().getErrorUrls();
                break;
        }


        for (String url : urls) {
            new AdEventReporter().pingUrl(url);
        }

        // The SDK report needs a position, so it is skipped before the player is prepared and when
        // the player throws IllegalStateException.
        if (mediaPlayer != null) {
            try {
                String currentPosition = String.valueOf(mediaPlayer.getCurrentPosition());
                trackEvent(this instanceof RewardedVideoView ? Rm.AdUnit.REWARDED_VIDEO : Rm.AdUnit.INTERSTITIAL, adId, videoModel.getCampaignId(), eventType, currentPosition, eventType, activity);
            } catch (IllegalStateException e) {
                // the player no longer reports a position; the event is skipped
            }
        }

    }

    /**
     * Plays the video loaded in VideoView Starts the timer of current progress
     * Sets video and voice controls at current status.
     */
    void startPlayback() {
        // Cancelling both timers first keeps a restart from leaving an older timer running.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        VideoView videoView = videoHolder.getVideoView();

        // A resume seeks back to the saved position. Only the first play sends impression,
        // creativeView and start and tells the host the ad was displayed.
        if (wasPaused) {
            mediaPlayer.seekTo(pausedPosition);
        } else if (!replayRequested) {
            fireEvent(impressionEvent);
            fireEvent(creativeViewEvent);
            fireEvent(startEvent);
            if (listener != null) listener.onRmAdDisplayed();
        }

        videoView.start();
        duration = videoView.getDuration();

        // Integer division in milliseconds; for example, 30000 gives 7500, 15000 and 22500.
        firstQuartileMs = duration / 4;
        midpointMs = duration / 2;
        thirdQuartileMs = 3 * duration / 4;

        videoHolder.setProgressMaxDuration(duration);
        videoHolder.setProgressDuration(wasPaused ? pausedPosition : 0);
        // After a pause the timer covers only what remains; for example, duration 30000 paused at
        // 12000 runs for 18000 ms.
        progressTimer = new ProgressTimer(this, wasPaused ? duration - pausedPosition : duration, 1000).start();

        // Position 0 shows the close button at once only when the skip time is 0 or less, during a
        // replay, or if the button was already visible. The second flag turns false once the user
        // has clicked.
        videoHolder.setControlsVisible(canDismissAt(0), !hasClicked);

        playing = true;
        // Every start unmutes, so a mute set before a pause does not carry over.
        mediaPlayer.setVolume(1, 1);
        soundOn = true;
        delayTimer = new DelayTimer(this, 1500, 1000).start();
    }


    /**
     * Close callback from the click page. finishPlayback marks the ad completed, so the following
     * onCloseClick dismisses it.
     */
    public void onClose() {
        finishPlayback();
        onCloseClick();
    }

    /**
     * Plays the cached copy of the video URL. Listeners are attached before the path is set so
     * preparation callbacks reach this presenter. It does nothing without a view or a model.
     */
    protected void prepareVideo(VideoView videoView) {
        if (videoView == null || videoModel == null) {
            return;
        }

        String videoUrl = videoModel.getVideo();
        String cachedUrl = new ImageDownloader(activity).getCachedPath(videoUrl);

        //Set video listeners
        videoView.setOnPreparedListener(new VideoPreparedListener(this));

        videoView.setOnCompletionListener(new VideoCompletionListener(this));

        videoView.setOnErrorListener(new VideoErrorListener(this));

        videoView.setVideoPath(cachedUrl);
    }

    public void notifyFailed(String message) {
        if (listener != null) {
            listener.onRmAdFailed(message);
        }
    }

    /**
     * RewardedVideoView overrides this to act on the completed flag.
     */
    protected void dismissAd(boolean completed) {
        if (listener != null) {
            listener.onRmAdDismissed();
        }
        activity.finish();
    }

    /**
     * Once the position reaches the model's skip time, or during a replay, the close button is
     * shown. The result is the button's visibility, so a button shown earlier still counts. For
     * example, with skip time 5000 at position 4000, this returns whatever the button already
     * shows.
     */
    protected boolean canDismissAt(int position) {
        if (position >= videoModel.getSkipTime() || replayRequested) {
            videoHolder.showCloseButton();
        }
        return videoHolder.isCloseButtonVisible();
    }

    protected void loadVideoModel() {
        // The model goes to the holder at once so the view can draw from it; a missing model
        // leaves both null.
        videoModel = (VideoAd) getCachedModel(Rm.AdUnit.INTERSTITIAL, adId);
        videoHolder.setVideoModel(videoModel);
    }


    public void onViewAttached() {
        if (videoHolder == null) {
            return;
        }

        // A completed ad keeps its end image, and preparation runs only while playback is still
        // due.
        if (!completed)
            prepareVideo(videoHolder.getVideoView());
    }

    public void onCloseClick() {
        Logger.log("closeClick");
        // A close after the end image stops both timers and dismisses the ad as completed.
        if (completed) {
            if (delayTimer != null)
                delayTimer.cancel();

            if (progressTimer != null)
                progressTimer.cancel();
            dismissAd(true);
            return;
        }

        if (progressTimer != null)
            progressTimer.cancel();

        // An early close stops the video and jumps to the end image instead of leaving;
        // finishPlayback also cancels the delay timer.
        videoHolder.getVideoView().pause();
        finishPlayback();
    }

    public boolean onBackPressed() {
        // Returns true only when the ad was already complete and is dismissed; ending playback
        // early here still returns false.
        if (canDismissAt(videoHolder.getVideoView().getCurrentPosition()) && !completed) {
            videoHolder.getVideoView().pause();
            finishPlayback();
        } else if (completed) {
            dismissAd(true);
            return true;
        }

        return false;
    }

    public void onResume() {
        // Redraws the end image when the screen returns; an unfinished video is not restarted
        // here.
        if (completed) {
            finishPlayback();
        }
    }

    void finishPlayback() {
        if (delayTimer != null)
            delayTimer.cancel();
        videoHolder.hideControls();

        // The end image is chosen for the current orientation.
        final int orientation = videoHolder.getResources().getConfiguration().orientation;
        videoHolder.showEndImage(orientation);
        fireEvent(companionCreativeViewEvent);

        // Clearing replayRequested restores first-play behaviour for checks such as canDismissAt.
        completed = true;
        replayRequested = false;
    }

    public void onVideoClick() {
        // Only the first click pings the click URLs and halts the progress timer; later clicks
        // still open the click target and notify the host.
        if (!clickSent) {
            fireEvent(clickEvent);
            clickSent = true;
            videoHolder.getVideoView().pause();
            if (progressTimer != null)
                progressTimer.cancel();
        }
        hasClicked = true;
        // This presenter is the close listener, so closing the click page calls onClose and ends
        // playback.
        new ClickHandler(activity, videoModel.getClickHandler()).trackAndOpen(Rm.AdUnit.INTERSTITIAL, adId, videoModel.getCampaignId(), this);
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }

    public void onReplayClick() {
        Logger.log("replayClick");
        // Dropping the player and clearing the flags lets onViewAttached prepare a fresh playback
        // from the start. replayRequested keeps that playback from resending the first-play
        // events.
        mediaPlayer = null;
        replayRequested = true;
        completed = false;
        hasClicked = false;
        wasPaused = false;
        videoHolder.showInitialState();
        onViewAttached();
    }


    public void onCompanionClick() {
        Logger.log("companionClick");
        onVideoClick();
    }


    public void onSoundClick() {
        Logger.log("soundClick");
        if (soundOn) {
            // Without a prepared player the toggle is ignored and the sound state stays unchanged.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setVolume(0, 0);
            videoHolder.setSoundOffImage();
            soundOn = false;
            fireEvent(muteEvent);
        } else {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setVolume(1, 1);
            videoHolder.setSoundOnImage();
            soundOn = true;
            fireEvent(unmuteEvent);
        }
    }


    /**
     * Toggles only the on-screen controls and the playing flag; the video keeps running. Starting
     * delayTimer again restarts its countdown.
     */
    public void togglePlayback() {

        if (playing) {
            if (delayTimer != null)
                delayTimer.cancel();

            playing = false;
            videoHolder.hideControls();
        } else {
            playing = true;
            videoHolder.setControlsVisible(canDismissAt(videoHolder.getVideoView().getCurrentPosition()), !hasClicked);
            if (delayTimer != null)
                delayTimer.start();
        }
    }

    // PAUSE VIDEO PLAYBACK
    public void pausePlayback() {
        // Only a running, unfinished playback is recorded, and the player itself is not paused
        // here. The saved position is where startPlayback seeks on its next run.
        if (completed || mediaPlayer == null || !mediaPlayer.isPlaying())
            return;

        wasPaused = true;
        pausedPosition = mediaPlayer.getCurrentPosition();

        if (delayTimer != null)
            delayTimer.cancel();

        if (progressTimer != null)
            progressTimer.cancel();

    }
}
