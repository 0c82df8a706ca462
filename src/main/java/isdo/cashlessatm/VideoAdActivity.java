/*
 * The base for video ad screens, where a subclass supplies only adUrl. onCreate starts AdAsyn,
 * which fetches the ad's JSON off the UI thread and returns its "video" field. onPostExecute then
 * either reports that no ad is available, or plays that video in the VideoView and starts
 * AdEarnAsyn when playback completes.
 */
package isdo.cashlessatm;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A video ad from an ad network's server, played to its end and then credited as the interstitial is. */
public abstract class VideoAdActivity extends BaseActivity {
    TextView status;
    VideoView video;

    /** The network's video ad request URL. */
    abstract String adUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_video_ad);
        status = findViewById(R.id.status);
        video = findViewById(R.id.video);
        new AdAsyn().execute();
    }

    private class AdAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The app's package name is sent as the app parameter; for example, the package a.b
            // gives adUrl() + "?app=a.b".
            Request request = new Request.Builder().url(adUrl() + "?app=" + getPackageName()).build();
            // try-with-resources closes the response. Any failure, such as a network error, a body
            // that is not JSON or a missing "video" key, ends in null.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return new JSONObject(response.body().string()).getString("video");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            // null is the single signal for every failure in doInBackground.
            if (url == null) {
                status.setText("No video ad available, try again later");
                return;
            }
            status.setText("Watch the video to the end to earn");
            // The completion listener is set before playback starts, so reaching the end of the
            // video leads to AdEarnAsyn, while leaving early never calls it.
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    new AdEarnAsyn(VideoAdActivity.this, status).execute();
                }
            });
            video.setVideoURI(Uri.parse(url));
            video.start();
        }
    }
}
