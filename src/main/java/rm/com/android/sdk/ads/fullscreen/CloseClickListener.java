package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

/** A tap on a fullscreen image (a tracked click), or on a video's close button. */
class CloseClickListener implements View.OnClickListener {

    final FullscreenView fullscreenView;
    final VideoAdView videoView;

    CloseClickListener(FullscreenView fullscreenView) {
        this.fullscreenView = fullscreenView;
        this.videoView = null;
    }

    CloseClickListener(VideoAdView videoView) {
        this.fullscreenView = null;
        this.videoView = videoView;
    }

    @Override
    public void onClick(View v) {
        if (videoView != null) videoView.getPresenter().onCloseClick();
        else fullscreenView.listener.onAdClick();
    }
}
