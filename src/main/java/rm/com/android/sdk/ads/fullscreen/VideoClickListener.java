/*
 * Toggles play and pause through the presenter on every tap on the video.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class VideoClickListener implements View.OnClickListener {

    final VideoAdView owner;

    VideoClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getPresenter().togglePlayback();
    }
}
