/*
 * A one-shot countdown that hides the video's controls when it finishes.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.os.CountDownTimer;

/** Hides the video's controls a moment after they show. */
class DelayTimer extends CountDownTimer {

    final VideoPresenter presenter;

    DelayTimer(VideoPresenter presenter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.presenter = presenter;
    }

    /**
     * Ticks are ignored and only the end matters, so the interval passed to the constructor
     * changes nothing.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        presenter.videoHolder.hideControls();
    }
}
