/*
 * Shows an Rm rewarded video and credits the wallet when the video is watched to the end. onCreate
 * initialises Rm, then either shows a video already loaded for the placement or asks Rm to cache
 * one. onRmAdReceived shows the video in both cases. Failures and dismissals only update the
 * status text; completion starts AdEarnAsyn.
 */
package isdo.cashlessatm;

import android.os.Bundle;
import android.widget.TextView;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class RevmobVideo extends BaseActivity implements RmListener.Cache, RmListener.ShowRewardedVideo {
    static final String APP_ID = "5a6b7c8d9e0f1a2b3c4d5e6f", PLACEMENT_ID = "video-ad-1";
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_revmob_video);
        status = findViewById(R.id.status);
        Rm.init(this, APP_ID);
        // A video that is already cached takes the same path as a fresh cache callback, so the
        // show call lives in one place.
        if (Rm.isRewardedVideoLoaded(PLACEMENT_ID)) onRmAdReceived();
        else Rm.cache(Rm.AdUnit.REWARDED_VIDEO, PLACEMENT_ID, this);
    }

    @Override
    public void onRmAdReceived() {
        Rm.show(this, Rm.AdUnit.REWARDED_VIDEO, PLACEMENT_ID, this);
    }

    @Override
    public void onRmAdNotReceived(String message) {
        status.setText(message);
    }

    @Override
    public void onRmRewardedVideoCompleted() {
        status.setText("Crediting your wallet...");
        new AdEarnAsyn(this, status).execute();
    }

    @Override
    public void onRmAdFailed(String message) {
        status.setText(message);
    }

    @Override
    public void onRmAdDismissed() {
        // Dismissing the ad only changes the text; crediting happens only in
        // onRmRewardedVideoCompleted.
        status.setText("Watch the whole video to earn");
    }

    /**
     * The displayed and clicked events need no action on this screen.
     */
    @Override
    public void onRmAdDisplayed() {
    }

    @Override
    public void onRmAdClicked() {
    }
}
