/*
 * Ends video playback when the MediaPlayer finishes. Passing the full duration meets every
 * quartile mark, so any quartile not yet sent fires before the end state is shown.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoPresenter presenter;

    VideoCompletionListener(VideoPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        presenter.fireEvent("complete");
        presenter.trackQuartiles(presenter.duration);
        presenter.finishPlayback();
    }
}
