/*
 * Plays a cached video interstitial and then credits the user. onCreate enables caching and starts
 * loading the ad, onAdCached shows it, and onAdClosed runs AdEarnAsyn, which writes the server's
 * reply into status. Errors reported by the ad library are shown in status as text.
 */
package isdo.cashlessatm;

import android.os.Bundle;
import android.widget.TextView;

import com.adsdk.core.AdConfig.AdType;
import com.calnevel.assxqx4.AdConfig;
import com.calnevel.assxqx4.AdListener;
import com.calnevel.assxqx4.Main;

public class Airpushdvideo extends BaseActivity implements AdListener {
    TextView status;
    Main main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_airpushd_video);
        status = findViewById(R.id.status);
        AdConfig.setCachingEnabled(true);
        main = new Main(this, this);
        main.startInterstitialAd(AdType.video, this);
    }

    @Override
    public void onAdCached(AdType type) {
        try {
            // If showing fails, the exception's message replaces the instructions.
            main.showCachedAd(type, this);
            status.setText("Watch the whole video to earn");
        } catch (Exception e) {
            status.setText(e.getMessage());
        }
    }

    @Override
    public void onAdClosed() {
        // Shown until AdEarnAsyn's onPostExecute replaces it with the server's message.
        status.setText("Please wait....");
        new AdEarnAsyn(this, status).execute();
    }

    @Override
    public void onError(ErrorType type, String message) {
        status.setText(message);
    }

    @Override
    public void onStatusError(int code, String message) {
        status.setText(message);
    }
}
