/*
 * Logs a user in and stores the account in the session. A saved login status of "1" skips the form
 * and opens the dashboard. Otherwise the login button checks the two fields and the connection.
 * LoginAsyn then posts contact, password and a device id as JSON off the UI thread, and parse
 * fills the activity's status fields from the reply. onPostExecute uses those fields to pick what
 * happens next: the dashboard after saveSession, the deactivate screen, the server's message, or a
 * toast when the request itself failed.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    EditText contact, password;
    Button login;
    TextView forgot;
    /**
     * Contact and Password are set by the click handler; status, Error_code and Massege are set by
     * parse on the background thread. onPostExecute reads all of them afterwards, so these fields
     * carry the result from one step to the next.
     */
    String Contact, Password, status, Error_code, Massege;
    /**
     * The whole parsed reply is kept so that saveSession and the deactivate branch can read more
     * keys than parse does.
     */
    JSONObject account;
    boolean connected;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    SessionManager manager;
    Progressbar progress;
    SpannableStringBuilder ssbuilder;
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new SessionManager();
        // A saved login goes straight on to the dashboard
        if (manager.getLoginstatus(this, "status").equalsIgnoreCase("1")) {
            startActivity(new Intent(LoginActivity.this, Dashboard.class));
            finish();
            // The return stops onCreate, so no layout or listeners are set up for an activity that
            // is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);

        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();

        contact = findViewById(R.id.contact);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        forgot = findViewById(R.id.forgot);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connected = Connection.Checkconnection();
                // Contact is trimmed but Password is not, so spaces around a password are sent as
                // typed.
                Contact = contact.getText().toString().trim();
                Password = password.getText().toString();
                // The checks run in order: empty contact, then empty password, then connection.
                // Only the first failing check shows its error, and the request starts only when
                // all of them pass.
                if (Contact.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Contact or User Id Required");
                    contact.setError(ssbuilder);
                    contact.requestFocus();
                } else if (Password.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Password Required");
                    password.setError(ssbuilder);
                    password.requestFocus();
                } else if (connected) {
                    new LoginAsyn().execute();
                } else {
                    activityHandler.DismissDialog(LoginActivity.this, "No internet Connection");
                }
            }
        });
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * On a null response nothing changes, so the three fields keep their earlier values. Because
     * account is assigned before the key reads, a missing key throws at that key and leaves the
     * fields after it as they were.
     */
    public void parse(String response) {
        if (response != null) {
            try {
                account = new JSONObject(response);
                status = account.getString("error");
                Error_code = account.getString("error_code");
                Massege = account.getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Keeps every session key that the other screens read
    private void saveSession() throws JSONException {
        // The login status "1" written here is what onCreate checks on the next start. Each key is
        // written as soon as it is read, so a JSONException on a later key leaves the earlier keys
        // stored, and onPostExecute's catch then skips the dashboard.
        manager.setLoginstatus(this, "status", "1");
        manager.setUserid(this, "userid", account.getString("userid"));
        manager.setcustId(this, "custid", account.getString("id"));
        manager.setcustName(this, "custname", account.getString("name"));
        manager.setSponsorid(this, "sponsorid", account.getString("sponsorid"));
        // The image path goes through setSponsorid under the key "picpath"; the setter only writes
        // the value under the key it is given.
        manager.setSponsorid(this, "picpath", account.getString("image"));
        manager.setVerifyStatus(this, "verifystatus", account.getString("verify"));
        manager.setVerifyStatusac(this, "verifystatusac", account.getString("verifyac"));
        manager.setContact(this, "contact", account.getString("contact"));
        manager.setEmail(this, "email", account.getString("email"));
        manager.setWalletAmount(this, "walletamount", account.getString("wallet"));
        manager.setSubwallet(this, "subwallet", account.getString("swallet"));
        manager.setToken(this, "token", account.getString("token"));
    }

    //COMMUNICATES WITH LOGIN.PHP AND PARSES RESPONSE
    private class LoginAsyn extends AsyncTask<String, Void, String> {
        private String ou_response;
        /**
         * "1" means the HTTP call returned a body and "0" means it threw IOException. This is
         * separate from the server's own status field.
         */
        private String Status = "1";
        private String imei;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(LoginActivity.this, "Logging in....");
            // The device id is created once as a random UUID, then reused from the session on
            // every later login, so the server sees the same id until the session file is cleared.
            imei = manager.getIMEI(LoginActivity.this, "imei");
            if (imei.equals("")) {
                imei = UUID.randomUUID().toString();
                manager.setIMEI(LoginActivity.this, "imei", imei);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            RequestBody postBody = null;
            try {
                JSONObject postdata = new JSONObject();
                postdata.put("contact", Contact);
                postdata.put("password", Password);
                postdata.put("imei", imei);
                postBody = RequestBody.create(JSON, postdata.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(Content.LoginURL)
                    .post(postBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                // The body is trimmed before parse. Any response with a body counts as Status "1",
                // whatever its HTTP code, because only an IOException sets "0".
                ou_response = response.body().string().trim();
                Status = "1";
                response.body().close();
                // parse runs here on the background thread, writing the activity's fields that
                // onPostExecute then reads on the UI thread.
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                Status = "0";
            }
            return Status;
        }

        @Override
        protected void onPostExecute(String Status) {
            // The dialog is dismissed first so it closes whichever branch runs below.
            progress.dismiss();
            try {
                // Success needs three things: a reply, an error field of "OK" in any case, and an
                // error_code of exactly "200". For example, {"error":"ok","error_code":200}
                // passes, because getString turns the number into the text "200".
                if (Status.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status) && "200".equals(Error_code)) {
                    saveSession();
                    startActivity(new Intent(LoginActivity.this, Dashboard.class));
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (Status.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status) && "107".equals(Error_code)) {
                    Intent in = new Intent(LoginActivity.this, DeactivateActivity.class);
                    in.putExtra("email", account.getString("email"));
                    in.putExtra("id", account.getString("id"));
                    startActivity(in);
                } else if (Status.equalsIgnoreCase("1")) {
                    // Any other reply shows the server's Message text. If the reply did not parse,
                    // this is null or the text from an earlier attempt.
                    activityHandler.DismissDialog(LoginActivity.this, Massege);
                } else {
                    // Only a failed HTTP call, with Status "0", reaches this toast.
                    Toast.makeText(LoginActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
