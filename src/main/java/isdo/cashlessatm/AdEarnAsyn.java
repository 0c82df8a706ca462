/*
 * Credits a watched ad on a background thread. doInBackground reads the customer id from
 * SessionManager, posts it as the form field Custid and returns the Message value from the JSON
 * reply. onPostExecute then puts that text into status on the UI thread.
 */
package isdo.cashlessatm;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Credits a watched video ad to the user (Admobearning.php) and shows the server's answer in status. */
class AdEarnAsyn extends AsyncTask<String, Void, String> {
    private final Context context;
    private final TextView status;

    AdEarnAsyn(Context context, TextView status) {
        this.context = context;
        this.status = status;
    }

    @Override
    protected String doInBackground(String... params) {
        FormBody body = new FormBody.Builder().add("Custid", new SessionManager().getCustId(context, "custid")).build();
        Request request = new Request.Builder().url(Content.EarnAdmobURL).post(body).build();
        // try-with-resources closes the response and its body.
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
