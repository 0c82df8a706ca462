/*
 * Applies a requested screen orientation, an ActivityInfo orientation constant, to the activity of
 * the MRAID view when run.
 */
package rm.com.android.sdk.ads.mraid;

class OrientationRequest implements Runnable {

    final MraidView view;
    final int orientation;

    OrientationRequest(MraidView view, int orientation) {
        this.view = view;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        view.activity.setRequestedOrientation(orientation);
    }
}
