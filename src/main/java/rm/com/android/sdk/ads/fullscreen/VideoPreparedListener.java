/*
 * Starts playback once the VideoView's MediaPlayer is ready, and stores that player for the
 * presenter's volume, seek and position calls. If the view is gone, the user already clicked, or
 * playback already finished, it ends playback and closes instead.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.media.MediaPlayer;

// VIDEO PREPARED LISTENER
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoPresenter presenter;

    VideoPreparedListener(VideoPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            presenter.mediaPlayer = mp;
        }

        if (presenter.videoHolder.getVideoView() == null || presenter.hasClicked || presenter.completed) {
            presenter.finishPlayback();
            // finishPlayback sets completed first, so this close click dismisses the ad rather
            // than showing the end screen.
            presenter.onCloseClick();
            return;
        }

        presenter.startPlayback();
    }
}
