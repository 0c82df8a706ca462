/*
 * A tap on replay goes to the video presenter's onReplayClick.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {

    final VideoAdView owner;

    ReplayClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getPresenter().onReplayClick();
    }
}
