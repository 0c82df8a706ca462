package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class InfoClickListener implements View.OnClickListener {

    final VideoAdView owner;

    InfoClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getPresenter().onReplayClick();
    }
}
