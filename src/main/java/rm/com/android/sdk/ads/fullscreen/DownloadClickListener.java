/*
 * Sends a tap to the presenter's onVideoClick, looking the presenter up through getPresenter on
 * each tap.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {

    final VideoAdView owner;

    DownloadClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getPresenter().onVideoClick();
    }
}
