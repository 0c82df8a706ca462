/*
 * Empties the fullscreen view first, then finishes the activity that hosts it, which closes the ad
 * screen.
 */
package rm.com.android.sdk.ads.fullscreen;

class DismissRunnable implements Runnable {

    final FullscreenView view;

    DismissRunnable(FullscreenView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.removeAllViews();
        view.activity.finish();
    }
}
