/*
 * A tap on the end card goes to the video presenter's onCompanionClick.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class EndCardClickListener implements View.OnClickListener {

    final VideoAdView owner;

    EndCardClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getPresenter().onCompanionClick();
    }
}
