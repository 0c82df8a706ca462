/*
 * Turns any player error into the error tracker event, a failure notice and a dismissal with
 * false, in that order.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final VideoPresenter presenter;

    VideoErrorListener(VideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        presenter.fireEvent("error");
        presenter.notifyFailed("Couldn't play the video");
        presenter.dismissAd(false);
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener.
        return true;
    }
}
