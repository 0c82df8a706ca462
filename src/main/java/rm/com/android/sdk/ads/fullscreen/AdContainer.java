/*
 * Routes a fullscreen placement to one of three renderers and forwards the host screen's lifecycle
 * to it. The constructor picks one, based on the ad unit and the cached creative type: an image
 * pair (FullscreenAd plus FullscreenView), a VideoAdView or a RewardedView. At most one renderer
 * is built and the others stay null. createView, resumeAd, handleBack and pauseAd each test those
 * fields in the same spirit and call either the image ad or the video presenter. With no renderer
 * built, createView returns null, handleBack returns false and the other methods do nothing.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;
import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;

public class AdContainer extends BaseAd {

    private String placementId;

    //Ad Views
    private FullscreenView fullscreenView;
    private VideoAdView videoView;
    private RewardedView rewardedView;

    //Ad Presenter
    private FullscreenAd fullscreenAd;

    public  AdContainer(Activity activity, String placementId, RmListener.Show listener, Rm.AdUnit adUnit) {
        this.placementId = placementId;

        // Interstitials prefer video; a placement that is neither video nor image builds nothing
        // here.
        if (adUnit == Rm.AdUnit.INTERSTITIAL) {
            if (isVideoAd(Rm.AdUnit.INTERSTITIAL, placementId)) {
                videoView = new VideoAdView(activity, placementId, listener);
            } else {
                if (isImageAd(Rm.AdUnit.INTERSTITIAL, placementId)) {
                    fullscreenAd = new FullscreenAd(activity, placementId, listener);
                    fullscreenView = new FullscreenView(activity, fullscreenAd);
                }
            }
        } else if (adUnit == Rm.AdUnit.REWARDED_VIDEO) {
            rewardedView = new RewardedView(activity, placementId, listener);
        }
    }

    //Returns view as per the ad type

    public View createView() {
        // The image ad loads its cached model and lays out the view here, and may return null when
        // the model is missing.
        if(fullscreenView != null) {
            return fullscreenAd.createView(fullscreenView);
        }

        if (videoView != null) {
            // Attaching the presenter starts preparing the video, and its prepared callback then
            // begins playback.
            videoView.getPresenter().onViewAttached();
            return videoView;
        }
        if (rewardedView != null) {
            rewardedView.getPresenter().onViewAttached();
            return rewardedView;
        }
        return null;
    }

    public void resumeAd() {
        // Images are rebuilt for the current orientation, while video presenters only redraw the
        // end image if playback already finished.
        if (fullscreenView != null) {
            fullscreenView.showImages();
        } else {
            VideoPresenter presenter;
            if (videoView != null) {
                presenter = videoView.getPresenter();
            } else if (rewardedView != null) {
                presenter = rewardedView.getPresenter();
            } else {
                return;
            }
            presenter.onResume();
        }
    }

    public boolean handleBack() {
       // The image ad always consumes back by dismissing itself; video presenters decide for
       // themselves.
       if(fullscreenAd !=  null) {
           fullscreenAd.onDismiss();
           return true;
       }
        if (videoView != null) {
            return videoView.getPresenter().onBackPressed();
        }
        if (rewardedView != null) {
            return rewardedView.getPresenter().onBackPressed();
        }
        return false;
    }

    /**
     * Image ads have no playback, so only a video presenter records its position here.
     */
    public void pauseAd() {
        VideoPresenter presenter;
        if (videoView != null) {
            presenter = videoView.getPresenter();
        } else if (rewardedView != null) {
            presenter = rewardedView.getPresenter();
        } else {
            return;
        }
        presenter.pausePlayback();

    }
}
