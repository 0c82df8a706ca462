/*
 * Counts down the ad's playback time and, on each tick, moves the view's progress bar and passes
 * the elapsed milliseconds to the presenter's quartile tracking.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.os.CountDownTimer;

class ProgressTimer extends CountDownTimer {
    final VideoPresenter presenter;

    ProgressTimer(VideoPresenter presenter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.presenter = presenter;
    }

    @Override
    public void onFinish() {
        // The last tick rarely lands on exactly zero, so the bar is set to the full duration here
        // to end completely filled.
        presenter.videoHolder.setProgressDuration(presenter.duration);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // elapsed time is the total duration minus what is left
        int currentPosition = presenter.duration - (int) millisUntilFinished;
        presenter.videoHolder.setProgressDuration(currentPosition);
        presenter.trackQuartiles(currentPosition);
    }
}
