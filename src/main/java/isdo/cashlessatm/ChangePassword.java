/*
 * Lets a signed-in customer change their password. A click handler checks three fields in a fixed
 * order, stops at the first failure, shows an inline error and moves focus to that field. Once
 * every check passes and a connection is found, a background task posts the customer id, IMEI,
 * saved token and the old and new passwords as JSON. parse stores the reply's error, error_code
 * and Message in activity fields, and onPostExecute reads those fields to show the message and
 * close the screen on success.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ChangePassword extends BaseActivity {

    EditText Oldpass,Newpass,Repass;
    Button ChangePass;
    CheckInternetConnnection Connection;
    boolean connected;
    Progressbar progress;
    RequestBody postBody;
    /**
     * Accepts 9 to 14 characters, each a letter, a digit or one of #, @, $ and &. matches() needs
     * the whole string to fit, so "abc12345" (8 characters) or any entry with a space fails.
     */
    String passPattern="[a-zA-Z0-9#@$&]{9,14}";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    ActivityHandler activityHandler;
    SpannableStringBuilder ssbuilder;
    SessionManager manager;
    /**
     * The click handler fills the three input strings before the task starts, and the worker
     * thread reads them. parse writes status3, Error_code and Messagetext on that worker thread,
     * and onPostExecute reads them.
     */
    String StrOldpass,StrNewpass,StrRepass,status3,Error_code,Messagetext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_change_password);
        manager=new SessionManager();
        Connection = new CheckInternetConnnection(ChangePassword.this);
        activityHandler = new ActivityHandler(ChangePassword.this);
        progress=Progressbar.getInstance();
        Oldpass=findViewById(R.id.oldpass);
        Newpass=findViewById(R.id.newpass);
        Repass=findViewById(R.id.repass);
        ChangePass=findViewById(R.id.chnagepass);
        ChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is sampled on every click, before validation.
                connected = Connection.Checkconnection();
                StrOldpass=Oldpass.getText().toString();
                StrNewpass=Newpass.getText().toString();
                StrRepass=Repass.getText().toString();
                // Checks run top to bottom and only the first failing one is shown. For example, a
                // valid old password with an empty new one stops at "New Password Required", even
                // if the repeat field is also empty.
                if (StrOldpass.equals("")) {
                    ssbuilder= activityHandler.SetEmptymessage("Old Password Required");
                    Oldpass.setError(ssbuilder);
                    Oldpass.requestFocus();
                } else if(!StrOldpass.matches(passPattern)){
                    ssbuilder= activityHandler.SetEmptymessage("Only use in password #,$,@,digit and text.minimum 9 digit required");
                    Oldpass.setError(ssbuilder);
                    Oldpass.requestFocus();
                } else if (StrNewpass.equals("")) {
                    ssbuilder= activityHandler.SetEmptymessage("New Password Required");
                    Newpass.setError(ssbuilder);
                    Newpass.requestFocus();
                } else if(!StrNewpass.matches(passPattern)){
                    ssbuilder= activityHandler.SetEmptymessage("Only use in password #,$,@,digit and text.minimum 9 digit required");
                    Newpass.setError(ssbuilder);
                    Newpass.requestFocus();
                }else if(StrRepass.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Re-Password Required");
                    Repass.setError(ssbuilder);
                    Repass.requestFocus();
                } else if(!StrRepass.matches(passPattern)){
                    ssbuilder= activityHandler.SetEmptymessage("Only use in password #,$,@,digit and text.minimum 9 digit required");
                    Repass.setError(ssbuilder);
                    Repass.requestFocus();
                } else if(!StrRepass.equals(StrNewpass)){
                    ssbuilder = activityHandler.SetEmptymessage("Re-Password Not Match");
                    Repass.setError(ssbuilder);
                    Repass.requestFocus();
                } else {
                    // The request starts only after all checks pass. When offline, a toast is
                    // shown and the entered text stays in place.
                    if (connected) {
                        new ChangePass().execute();

                    } else {
                        Toast.makeText(ChangePassword.this,"No internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



    }

    /**
     * Called on the worker thread from doInBackground. getString throws if error, error_code or
     * Message is missing. The exception is only printed, so fields read before the missing key
     * hold the new values and later ones keep whatever they held before.
     */
    public void parse(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                status3 = json.getString("error");
                Error_code=json.getString("error_code");
                Messagetext=json.getString("Message");
                // Only a reply with error OK and error_code 200, case ignored, stores its token
                // under the key "token". That token replaces the one sent in the request, so later
                // requests use it.
                if(status3.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    manager.setToken(ChangePassword.this, "token", json.getString("token"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the change request off the UI thread. It returns "1" when an HTTP reply body was read,
     * whatever its content, and "0" on an I/O failure, and leaves the outcome codes to parse.
     */
    private class ChangePass  extends AsyncTask<String, Void, String> {

        private String status = "0";
        private String our_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(ChangePassword.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // These key names, including the mixed case of Oldpass and NewPass, are what the
                // server receives. The repeat entry is not sent, because it is only compared
                // locally.
                JSONObject json = new JSONObject();
                json.put("id",manager.getCustId(ChangePassword.this, "custid"));
                json.put("imei",manager.getIMEI(ChangePassword.this,"imei"));
                json.put("token",manager.getToken(ChangePassword.this, "token"));
                json.put("Oldpass",StrOldpass);
                json.put("NewPass",StrNewpass);
                postBody = RequestBody.create(JSON, json.toString());

            } catch (JSONException e) {
            }

            // A new client is built for each request. It allows 10 seconds to connect and to send,
            // and 20 seconds to read the reply, before an IOException ends the call.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10,TimeUnit.SECONDS)
                    .readTimeout(20,TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(Content.ChangePassURL)
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                // status becomes "1" only after the whole body has been read and trimmed, so a
                // failure while reading leaves "0".
                status = "1";
                response.body().close();
                // Parsing runs here on the background thread, so the result fields are set before
                // onPostExecute runs on the UI thread.
                parse(our_response);
            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            progress.dismiss();
            // OK with 200 shows the server message and closes the screen. FAIL with 101 or 105
            // shows the message and stays open. A "0" transport result shows a retry toast. Any
            // other mix, such as FAIL with code 102, only dismisses the spinner.
            if (resultStr.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status3) && "200".equalsIgnoreCase(Error_code)) {
                Toast.makeText(ChangePassword.this,Messagetext,Toast.LENGTH_LONG).show();
                finish();
            } else if (resultStr.equalsIgnoreCase("1")&& "FAIL".equalsIgnoreCase(status3) && ("101".equalsIgnoreCase(Error_code) || "105".equalsIgnoreCase(Error_code))){
                Toast.makeText(ChangePassword.this, Messagetext, Toast.LENGTH_LONG).show();
            } else if (resultStr.equalsIgnoreCase("0")) {
                Toast.makeText(ChangePassword.this, "Server error try again",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
