/*
 * Declining the rewarded offer dismisses the ad at once, passing false to dismissAd.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class DeclineClickListener implements View.OnClickListener {

    final RewardedVideoView owner;

    DeclineClickListener(RewardedVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismissAd(false);
    }
}
