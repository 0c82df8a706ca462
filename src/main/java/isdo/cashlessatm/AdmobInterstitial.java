/*
 * Lets the user load and then show an interstitial ad, and reports a reward request to the server
 * once the ad closes. Load shows a progress bar and requests an ad, and onAdLoaded hides the bar
 * and enables Show. Closing the shown ad disables Show again and starts EarnAsyn, which posts the
 * session's customer id and displays the server's Message in a dialog.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdmobInterstitial extends BaseActivity {

    private InterstitialAd mInterstitialAd;
    private Button Load,Show;
    AdListener adListener;
    SessionManager manager;
    ActivityHandler activityHandler;
    Progressbar progress;

    int adCounter =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_admob_interstitial);

        progress = Progressbar.getInstance();
        activityHandler = new ActivityHandler(AdmobInterstitial.this);
        manager = new SessionManager();

        Load = findViewById(R.id.load);
        Show = findViewById(R.id.show);
        mInterstitialAd = new InterstitialAd(this);
        // Ad unit id used for every ad request from this screen.
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                progress.dismiss();
                // Show stays usable only between a successful load and the ad closing, so each
                // reward request needs a fresh load.
                Show.setEnabled(true);
            }

            @Override
            public void onAdClosed() {
                Show.setEnabled(false);
                new EarnAsyn().execute();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        Load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.ShowProgressbar(AdmobInterstitial.this, "Please wait....");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        Show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showad();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, skipping the superclass's default back handling.
        finish();
    }

    public void showad(){
        // Guard: a tap while no ad is loaded does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private class EarnAsyn extends AsyncTask<String, Void, String> {
        String status = "0", our_response;
        Response response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(AdmobInterstitial.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            // The customer id goes as the form field Custid, not as JSON like the beneficiary
            // requests.
            FormBody body = new FormBody.Builder()
                    .add("Custid", manager.getCustId(AdmobInterstitial.this, "custid"))
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/Admobearning.php")
                    .post(body)
                    .build();
            try {
                response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            // "0" means the request failed with IOException and our_response was never set.
            // Otherwise the body must be JSON with a Message key; if not, the JSONException is
            // printed and nothing is shown.
            if (result.equalsIgnoreCase("0")) {
                Toast.makeText(AdmobInterstitial.this, "Server error try again", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                activityHandler.DismissDialog(AdmobInterstitial.this, new JSONObject(our_response).getString("Message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
