package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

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

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void showad(){
    }

    private class EarnAsyn extends AsyncTask<String, Void, String> {
        String status = "0", our_response;
        Response response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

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

    }
}
