/*
 * On click, makes the owner's rewarded view visible and then calls playAfterOffer, so the view is
 * shown before playback starts.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class WatchClickListener implements View.OnClickListener {

    final RewardedVideoView owner;

    WatchClickListener(RewardedVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.rewardedView.setVisibility(View.VISIBLE);
        owner.playAfterOffer();
    }
}
