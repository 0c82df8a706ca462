/*
 * Shows the email address passed in and offers four actions: open the login screen, compose a mail
 * to support, resend a link to the shown address, or submit a new address through a dialog. Both
 * network actions share one background task, Resendlink. It picks the endpoint from Reqiuest_Type,
 * which the click handler sets to "R" (resend) or "C" (change) just before calling execute.
 * StrEmail and Id form the request body, and parse() fills status, Errorcode and Message for
 * onPostExecute to act on.
 */
package isdo.cashlessatm;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateActivity extends BaseActivity {
    /**
     * REmailid and Id come from the "email" and "id" intent extras. REmailid is replaced after a
     * successful address change.
     */
    String REmailid, Id;
    TextView Email, Login, REmail;
    Button ChangeEmail, ResendLink;
    boolean connected;
    Dialog dialog;
    Progressbar progress;
    /**
     * Reqiuest_Type selects the endpoint and decides whether onPostExecute closes the change
     * dialog.
     */
    String StrEmail, Reqiuest_Type = "", status, Errorcode, Message, URL;
    ActivityHandler activityHandler;
    CheckInternetConnnection Connection;
    RequestBody postBody;
    SpannableStringBuilder ssbuilder;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_deactivate);
        Email = findViewById(R.id.email);
        REmail = findViewById(R.id.emailadd);
        Login = findViewById(R.id.login);
        ChangeEmail = findViewById(R.id.changeemail);
        ResendLink = findViewById(R.id.resendlink);
        REmailid = getIntent().getStringExtra("email");
        Id = getIntent().getStringExtra("id");
        REmail.setText(REmailid);
        progress = Progressbar.getInstance();
        activityHandler = new ActivityHandler(this);
        Connection = new CheckInternetConnnection(DeactivateActivity.this);
        Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeactivateActivity.this, LoginActivity.class);
                DeactivateActivity.this.startActivity(intent);
                // Finishing this screen removes it from the back stack once login opens.
                finish();
            }
        });

        Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a mailto compose screen with an empty subject and body. If no app can
                // handle it, the ActivityNotFoundException is caught and the tap does nothing
                // visible.
                Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
                email.setType("text/plain");
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                email.putExtra(android.content.Intent.EXTRA_TEXT, "");
                email.setData(Uri.parse("mailto:support@rechargehub.example"));
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        ResendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends to REmailid, so after a successful change the link goes to the new
                // address.
                StrEmail = REmailid;
                Reqiuest_Type = "R";
                connected = Connection.Checkconnection();  //here we check internet connection
                if (connected) {
                    new Resendlink().execute();
                } else {
                    Toast.makeText(DeactivateActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        ChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DismissDialog();
            }
        });
    }

    /**
     * Unlike the recharge screen, this parse does not reset its fields first. A null or
     * unparseable reply leaves status, Errorcode and Message as the previous request left them.
     */
    public void parse(String response) {
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);


                status = jsonObj.getString("error");
                Errorcode = jsonObj.getString("error_code");
                Message = jsonObj.getString("Message");


            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field, which onPostExecute later
     * dismisses. It is non-cancelable, so only the cancel icon or a finished change request closes
     * it.
     */
    public void DismissDialog() {
        dialog = new Dialog(DeactivateActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.change_email);
        final EditText email = dialog.findViewById(R.id.editemail);
        Button submit = dialog.findViewById(R.id.submit);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty entry is rejected. Any other text, for example "abc", is sent to
                // the change endpoint as is.
                Reqiuest_Type = "C";
                connected = Connection.Checkconnection();
                StrEmail = email.getText().toString();

                if (StrEmail.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Enter valid email");
                    email.setError(ssbuilder);
                    email.requestFocus();
                } else {
                    if (connected) {
                        new Resendlink().execute();
                    } else {
                        Toast.makeText(DeactivateActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    private class Resendlink extends AsyncTask<String, Void, String> {
        /**
         * Status is "1" when the HTTP call completed and "0" after an IOException.
         */
        private String ou_response, Status = "1";

        @Override
        protected void onPreExecute() {

            progress.ShowProgressbar(DeactivateActivity.this, "Please wait....");

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject json = new JSONObject();
                // The same body of Email and Id is sent to both endpoints. Only the URL differs.
                json.put("Email", StrEmail);
                json.put("Id", Id);
                postBody = RequestBody.create(JSON, json.toString());

            } catch (JSONException e) {
            }
            if (Reqiuest_Type.equalsIgnoreCase("R")) {
                URL = "https://api.rechargehub.example/apisevices1/ResendURL.php";
            } else if (Reqiuest_Type.equalsIgnoreCase("C")) {
                URL = "https://api.rechargehub.example/apisevices1/Change_Email.php";
            }

            // A new client is built per run, with 10-second connect and write timeouts and a
            // 30-second read timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(URL).post(postBody).build();


            try {

                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                Status = "1";
                response.body().close();
                parse(ou_response);
            } catch (IOException e1) {
                e1.printStackTrace();
                Status = "0";

            }
            return Status;
        }

        @Override
        protected void onPostExecute(final String result) {
            progress.dismiss();
            // The change dialog closes whatever the outcome, so after a failed change the user
            // must reopen it to try again.
            if (Reqiuest_Type.equalsIgnoreCase("C")) {
                dialog.dismiss();
            }

            try {
                if (result.equalsIgnoreCase("1") && status.equalsIgnoreCase("OK") && Errorcode.equalsIgnoreCase("200")) {
                    // Only a successful change updates the shown address and REmailid. A resend
                    // leaves them as they are.
                    if (Reqiuest_Type.equalsIgnoreCase("C")) {
                        REmailid = StrEmail;
                        REmail.setText(StrEmail);
                    }
                    Toast.makeText(DeactivateActivity.this, Message, Toast.LENGTH_SHORT).show();

                } else if (result.equalsIgnoreCase("1") && status.equalsIgnoreCase("FAIL") && ((Errorcode.equalsIgnoreCase("101")) || (Errorcode.equalsIgnoreCase("102")))) {
                    Toast.makeText(DeactivateActivity.this, Message, Toast.LENGTH_SHORT).show();


                } else if (result.equalsIgnoreCase("0")) {
                    Toast.makeText(DeactivateActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
