/*
 * Adds the given MRAID view over the owner activity's content, at full width and full height; the
 * owner supplies only the activity.
 */
package rm.com.android.sdk.ads.mraid;

import android.view.ViewGroup;

class ExpandRunnable implements Runnable {

    final MraidView owner;
    final MraidView view;

    ExpandRunnable(MraidView owner, MraidView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        owner.activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
