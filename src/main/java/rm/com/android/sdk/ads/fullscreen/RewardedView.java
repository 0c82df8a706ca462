package rm.com.android.sdk.ads.fullscreen;

import android.app.Activity;

import rm.com.android.sdk.RmListener;

/** The rewarded video's view: a video view presented by {@link RewardedVideoView}. */
public class RewardedView extends VideoAdView {

    public RewardedView(Activity activity, String adId, RmListener.Show listener) {
        super(activity, adId, listener);
    }

    @Override
    protected void createPresenter(String adId, RmListener.Show listener) {
        presenter = new RewardedVideoView(activity, this, adId, listener);
    }
}
