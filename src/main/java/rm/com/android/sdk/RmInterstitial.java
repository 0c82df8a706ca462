/*
 * Hosts a cached fullscreen ad in a title-less, fullscreen activity. onCreate reads the placement
 * id and ad unit from the starting intent, then builds an AdContainer with the show listener
 * registered for that placement. If the container yields no view, the activity finishes at once.
 * Resume, pause and back presses are then passed on to the container.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import rm.com.android.sdk.ads.fullscreen.AdContainer;
import rm.com.android.sdk.internal.network.ShowListeners;

/** Shows a cached fullscreen ad (image, HTML or video) or rewarded video. */
public class RmInterstitial extends Activity {

    private AdContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // stays ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String placementId = getIntent().getStringExtra("placementId");
        Rm.AdUnit adUnit = (Rm.AdUnit) getIntent().getSerializableExtra("adUnit");
        container = new AdContainer(this, placementId, ShowListeners.getInstance().getListener(placementId), adUnit);
        View view = container.createView();
        // With nothing to show, the activity closes instead of displaying an empty screen.
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        container.resumeAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        container.pauseAd();
    }

    @Override
    public void onBackPressed() {
        // Only when the container does not consume the press does the default behaviour run and
        // finish the activity.
        if (!container.handleBack()) {
            super.onBackPressed();
        }
    }
}
