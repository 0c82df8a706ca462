package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RevmobVideo extends BaseActivity implements RmListener.Cache, RmListener.ShowRewardedVideo {
    static final String APP_ID = "5a6b7c8d9e0f1a2b3c4d5e6f", PLACEMENT_ID = "video-ad-1";
    SessionManager manager;
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_revmob_video);
        manager = new SessionManager();
        status = (TextView) findViewById(R.id.status);
        Rm.init(this, APP_ID);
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
        new EarnAsyn().execute();
    }

    @Override
    public void onRmAdFailed(String message) {
        status.setText(message);
    }

    @Override
    public void onRmAdDismissed() {
        status.setText("Watch the whole video to earn");
    }

    @Override
    public void onRmAdDisplayed() {
    }

    @Override
    public void onRmAdClicked() {
    }

    private class EarnAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            FormBody body = new FormBody.Builder().add("Custid", manager.getCustId(RevmobVideo.this, "custid")).build();
            Request request = new Request.Builder().url(Content.EarnAdmobURL).post(body).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return new JSONObject(response.body().string()).getString("Message");
            } catch (Exception e) {
                e.printStackTrace();
                return "Server error try again";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            status.setText(message);
        }
    }
}
