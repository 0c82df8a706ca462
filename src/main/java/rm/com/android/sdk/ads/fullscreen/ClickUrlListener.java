/*
 * On a tap, passes the URL captured at construction to the fullscreen view's listener through
 * onClicked.
 */
package rm.com.android.sdk.ads.fullscreen;

import android.view.View;

class ClickUrlListener implements View.OnClickListener {

    final FullscreenView owner;
    final String url;

    ClickUrlListener(FullscreenView owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onClicked(url);
    }
}
