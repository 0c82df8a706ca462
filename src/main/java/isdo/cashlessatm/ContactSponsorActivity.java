/*
 * Loads and shows the customer's sponsor as soon as the screen opens. onCreate checks connectivity
 * once, then either starts SponsorAsyn or shows a dialog. The task posts the saved customer id as
 * a form field, and parse copies the reply into activity fields on the worker thread.
 * onPostExecute fills the text views and loads the photo with Glide. A FAIL or FAILED reply shows
 * "No Sponsor" instead, and a transport error shows a retry toast.
 */
package isdo.cashlessatm;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSponsorActivity extends BaseActivity {
    TextView Sponsorid,Name,Contact,Account,Email,Nosponsor;
    String StrName,StrDOB,StrEmail,StrSponsorid,StrContact,StrAccount,Image;
    CheckInternetConnnection Connection;
    boolean connected;
    Progressbar progress;
    private Bitmap bitmap;
    ImageView Edit,Profileic;
    ActivityHandler activityHandler;
    SpannableStringBuilder ssbuilder;
    SessionManager manager;
    /**
     * parse sets status2 from the reply's error field. SponsorAsyn declares its own status, which
     * hides this outer one inside the task.
     */
    String status,status2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_contact_sponsor);
        manager=new SessionManager();
        Connection = new CheckInternetConnnection(ContactSponsorActivity.this);
        activityHandler = new ActivityHandler(ContactSponsorActivity.this);
        progress=Progressbar.getInstance();
        Profileic=findViewById(R.id.profile_photo);
        Sponsorid=findViewById(R.id.sponsorid);
        Name=findViewById(R.id.name);
        Contact=findViewById(R.id.contact);
        Nosponsor=findViewById(R.id.nosponser);
        Email=findViewById(R.id.email);
        // Checked only once, here. Without a connection the request is never started on this
        // screen.
        connected = Connection.Checkconnection();
        if(connected){
            new SponsorAsyn().execute();
        } else {
            activityHandler.DismissDialog(ContactSponsorActivity.this, "No internet Connection");
        }
    }

    /**
     * Runs on the worker thread. Fields are copied only when error is OK, case ignored. A missing
     * key throws a JSONException, which is printed, so fields read before that key keep their new
     * values.
     */
    public void parse(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                status2 = json.getString("error");
                if (status2.equalsIgnoreCase("OK")) {
                    StrSponsorid = json.getString("sponsorid");
                    StrName = json.getString("name");
                    StrContact = json.getString("contact");
                    StrEmail = json.getString("email");
                    Image = json.getString("image");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class SponsorAsyn extends AsyncTask<String, Void, String> {

        private String status = "0";
        private String our_response;
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(ContactSponsorActivity.this, "Please wait....");
        }
        @Override
        protected String doInBackground(String... params) {

            // This client uses OkHttp's default timeouts, unlike the explicit ones set in
            // ChangePassword.
            OkHttpClient client = new OkHttpClient();
            // Sent as the form field Custid, with the value read from the session under the key
            // custid.
            FormBody postBody = new FormBody.Builder()
                    .add("Custid",manager.getCustId(ContactSponsorActivity.this,"custid"))
                    .build();
            Request request = new Request.Builder()
                    .url(Content.GetsponsorURL)
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                // This is set only after the whole body has been read, so a failure while reading
                // leaves "0".
                status = "1";
                response.body().close();
                parse(our_response);
            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            // Sponsor data is shown only when the body was read and error is OK. The text views
            // receive exactly the strings that parse stored.
            if (resultStr.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status2)) {
                Sponsorid.setText(StrSponsorid);
                Name.setText(StrName);
                Contact.setText(StrContact);
                Email.setText(StrEmail);
                // The bare picture folder means the sponsor has no photo
                if(!Image.equalsIgnoreCase("http://payserver.example/CashlessATM/Custpic/")){
                // Disk caching is turned off for this load, so Glide keeps no disk copy of the
                // sponsor photo.
                Glide.with(ContactSponsorActivity.this)
                        .load(Image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(Profileic);
                }
            }else if ((resultStr.equalsIgnoreCase("1")&& "FAIL".equalsIgnoreCase(status2))||(resultStr.equalsIgnoreCase("1")&& "FAILED".equalsIgnoreCase(status2))) {
                activityHandler.DismissDialog(ContactSponsorActivity.this, "No Sponsor");
                Nosponsor.setText("No Sponsor");
                Nosponsor.setVisibility(View.VISIBLE);
            } else if (resultStr.equalsIgnoreCase("0")) {
                Toast.makeText(ContactSponsorActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();
            }
            // The spinner is dismissed after whichever branch ran, including when none matched.
            progress.dismiss();
        }
    }
}
