/*
 * Extends the video presenter for rewarded placements. It adds an optional offer dialog before
 * playback and an optional confirmation dialog when the user tries to close early. The model comes
 * from the rewarded cache. Dialog buttons go to the Ok, Decline and Watch listeners, and
 * cancelling either dialog is handled in onCancel. A completed video with a ShowRewardedVideo
 * listener reports the reward instead of a plain dismissal, and back is always consumed as a close
 * click.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.core.ActionDialog;
import rm.com.android.sdk.ad.model.RewardedVideoAd;
import rm.com.android.sdk.ad.model.VideoAd;

public class RewardedVideoView extends VideoPresenter implements DialogInterface.OnCancelListener  {

    private RewardedVideoAd rewardedModel;

    private ActionDialog offerDialog;
    private ActionDialog confirmationDialog;

    View.OnClickListener okClickListener = new OkClickListener(this);
    View.OnClickListener declineClickListener = new DeclineClickListener(this);
    View.OnClickListener watchClickListener = new WatchClickListener(this);

    RewardedView rewardedView;

    private RmListener.ShowRewardedVideo rewardedListener;

    /**
     * The super constructor calls the overridden loadVideoModel before this body runs, so
     * rewardedModel is already set here and can be handed to the view. It stays null if the cached
     * model was missing or was not a RewardedVideoAd.
     */
    public RewardedVideoView(Activity activity, RewardedView view, String placementId, RmListener.Show listener) {
        super(activity, view, placementId, listener);
        rewardedView = view;
        view.setVideoModel(rewardedModel);

        // Only listeners that implement ShowRewardedVideo receive the reward callback; other
        // listeners get only the base callbacks.
        if (listener instanceof RmListener.ShowRewardedVideo) {
            rewardedListener = (RmListener.ShowRewardedVideo) listener;
        }
    }

    /**
     * Bypasses the offer dialog and goes straight to the base video preparation.
     */
    final void playAfterOffer() {
        super.onViewAttached();
    }

    private boolean handleMissingModel() {
        String message;
        if (videoModel == null) {
            message = modelErrorMessage;
        } else if (hasMissingCreative()) {
            message = noCreativeMessage;
        } else {
            return false;
        }
        notifyFailed(message);
        return true;
    }

    /**
     * Every field listed here must be present; a single null is enough to fail the ad.
     */
    private boolean hasMissingCreative() {
        return videoModel.getId() == null
                || videoModel.getTitle() == null
                || videoModel.getVideo() == null
                || videoModel.getCampaignId() == null
                || videoModel.getImagePortrait() == null
                || videoModel.getClickHandler() == null
                || videoModel.getImageLandscape() == null
                || videoModel.getReplayButton() == null
                || videoModel.getSoundOn() == null
                || videoModel.getSoundOff() == null
                || videoModel.getCloseButton() == null
                || videoModel.getVast() == null;
    }

    // A completed rewarded video reports the reward before closing
    @Override
    protected void dismissAd(boolean completed) {
        // The reward callback replaces onRmAdDismissed. Without a rewarded listener, or before
        // completion, the base dismissal runs instead.
        if (completed && rewardedListener != null) {
            rewardedListener.onRmRewardedVideoCompleted();
            activity.finish();
            return;
        }
        super.dismissAd(completed);
    }

    @Override
    protected boolean canDismissAt(int position) {
        // The close button is shown only once a replay has been requested. During the first
        // playback this returns false, so the base skip time has no effect.
        if (replayRequested) {
            videoHolder.showCloseButton();
            return true;
        }
        return false;
    }

    @Override
    protected void loadVideoModel() {
        // Finishing on a missing model leaves rewardedModel null, which makes onViewAttached
        // return early.
        videoModel = (VideoAd) getCachedModel(Rm.AdUnit.REWARDED_VIDEO, adId);
        if (handleMissingModel()) {
            activity.finish();
            return;
        }

        if (videoModel instanceof RewardedVideoAd) {
            rewardedModel = (RewardedVideoAd) videoModel;
        }
    }

    // Shows the offer dialog before playback when the ad has one
    @Override
    public void onViewAttached() {
        if (rewardedModel == null) {
            return;
        }

        // The offer is shown only on the first play, and a replay starts playback right away; the
        // video view is hidden while the dialog is up.
        if (rewardedModel.getOfferMessage() != null && !replayRequested) {
            rewardedView.setVisibility(View.INVISIBLE);
            offerDialog = new ActionDialog(activity, null, rewardedModel.getOfferMessage(),
                    "WATCH",
                    "No, thanks",
                    watchClickListener,
                    declineClickListener,
                    this);
            offerDialog.show();
            return;
        }

        super.onViewAttached();
    }

    @Override
    public void onCloseClick() {
        // The confirmation is asked only during the first playback before it completes; otherwise
        // the base close handling applies.
        if (rewardedModel.getConfirmationMessage() != null && !replayRequested && !completed) {
            rewardedView.getVideoView().pause();
            rewardedView.setVisibility(View.INVISIBLE);
            confirmationDialog = new ActionDialog(activity, null, rewardedModel.getConfirmationMessage(),
                    "OK",
                    null,
                    okClickListener,
                    null,
                    this);
            confirmationDialog.show();
            return;
        }

        super.onCloseClick();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed, so the host never handles it itself.
        onCloseClick();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        boolean completed;
        // Cancelling the offer dismisses without reward. Cancelling the confirmation passes the
        // current completed flag, so the reward follows only a finished video. Any other dialog is
        // ignored.
        if (dialog == offerDialog) {
            completed = false;
        } else if (dialog == confirmationDialog) {
            completed = this.completed;
        } else {
            return;
        }
        dismissAd(completed);
    }
}
