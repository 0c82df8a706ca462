/*
 * After the confirmation, shows the rewarded view again and resumes the video by calling start on
 * its video view directly.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final RewardedVideoView owner;

    OkClickListener(RewardedVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.rewardedView.setVisibility(View.VISIBLE);
        owner.rewardedView.getVideoView().start();
    }
}
