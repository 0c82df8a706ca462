/*
 * A tap on the close button asks the fullscreen view's listener to dismiss the ad.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final FullscreenView owner;

    CloseButtonListener(FullscreenView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onDismiss();
    }
}
