/*
 * A tap on the sound button goes to the presenter's onSoundClick.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class SoundClickListener implements View.OnClickListener {

    final VideoAdView owner;

    SoundClickListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getPresenter().onSoundClick();
    }
}
