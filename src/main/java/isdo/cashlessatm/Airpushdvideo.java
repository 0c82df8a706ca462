package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.adsdk.core.AdConfig.AdType;
import com.calnevel.assxqx4.AdConfig;
import com.calnevel.assxqx4.AdListener;
import com.calnevel.assxqx4.Main;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Airpushdvideo extends BaseActivity implements AdListener {
    SessionManager manager;
    TextView status;
    Main main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_airpushd_video);
        manager = new SessionManager();
        status = (TextView) findViewById(R.id.status);
        AdConfig.setCachingEnabled(true);
        main = new Main(this, this);
        main.startInterstitialAd(AdType.video, this);
    }

    @Override
    public void onAdCached(AdType type) {
        try {
            main.showCachedAd(type, this);
        } catch (Exception e) {
            status.setText(e.getMessage());
        }
    }

    @Override
    public void onAdClosed() {
        status.setText("Please wait....");
        new EarnAsyn().execute();
    }

    @Override
    public void onError(ErrorType type, String message) {
        status.setText(message);
    }

    @Override
    public void onStatusError(int code, String message) {
        status.setText(message);
    }

    private class EarnAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            FormBody body = new FormBody.Builder()
                    .add("Custid", manager.getCustId(Airpushdvideo.this, "custid"))
                    .build();
            Request request = new Request.Builder().url(Content.EarnAdmobURL).post(body).build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                String our_response = response.body().string().trim();
                response.body().close();
                return new JSONObject(our_response).getString("error");
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            status.setText(result.equalsIgnoreCase("OK") ? "Your wallet is credited" : "Server error try again");
        }
    }
}
