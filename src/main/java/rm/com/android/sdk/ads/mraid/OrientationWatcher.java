/*
 * Sensor-driven listener that MraidView.expand enables. When the configuration orientation differs
 * from the one refreshDimensions last recorded, it refreshes the screen size and reports it to the
 * page.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.view.OrientationEventListener;

import rm.com.android.sdk.core.Logger;

class OrientationWatcher extends OrientationEventListener {
    final MraidView view;

    OrientationWatcher(MraidView view, Context context, int rate) {
        super(context, rate);
        this.view = view;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Logger.log("onOrientationChanged: " + orientation);
        if (this.view.getResources().getConfiguration().orientation != this.view.orientation) {
            this.view.updateScreenSize();
            this.view.applySize((int) this.view.screenWidth, (int) this.view.screenHeight);
            // refreshDimensions records the new orientation, so later ticks in the same
            // orientation do nothing.
            this.view.refreshDimensions();
        }

    }
}
