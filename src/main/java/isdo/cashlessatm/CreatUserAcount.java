/*
 * Collects a user name, contact, Aadhaar number and pin code, checks them, then runs a chain of
 * server requests. A check-user request runs first, and its parsed reply decides the next step: a
 * create-account request that leads to OTPActivity, an update-KYC request that opens UpdateKYC
 * with a returned URL, or a dialog saying the account already exists. Each request is an
 * AsyncTask. Its background step builds a JSON body from the form values and session data, posts
 * it with OkHttp, and parses the reply into activity fields. Its onPostExecute then reads those
 * fields on the UI thread. The follow-up tasks start only from the check-user task's result, so
 * all three share the same form strings, postBody and reply fields in turn.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import isdo.cashlessatm.KYC.UpdateKYC;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatUserAcount extends BaseActivity{

    Button submit;
    EditText Username,Contact,Aadhar,Pincode;
    /**
     * Updated on every submit click by Connection.Checkconnection(), so it reflects connectivity
     * at the moment of the click.
     */
    CheckInternetConnnection Connection;
    boolean connected = false;
    ActivityHandler activityHandler;
    Progressbar progress;
    /**
     * Set by parseUpdateKyc only when the reply's error_code is "200", then passed to UpdateKYC as
     * the "URL" extra.
     */
    String urlload;
    /**
     * Filled by parse from the check-user reply. They are assigned only when error_code is "200",
     * so otherwise they keep values from an earlier reply or stay null.
     */
    String acstatus,acountexist,remitter,kycstatus;
    SpannableStringBuilder ssbuilder;
    /**
     * Shared by all three tasks; each background step reassigns it just before building its
     * request.
     */
    RequestBody postBody;
    /**
     * Content type given to every request body the three tasks post.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Form text captured on each valid-or-not submit click. The background tasks read these fields
     * instead of the views, because views may only be touched on the UI thread.
     */
    String StrUserame, StrContact, StrAadhar, StrPin;
    SessionManager manager;
    /**
     * Written by all three parse methods and compared in every onPostExecute, so they hold
     * whatever the most recently parsed reply contained.
     */
    String Error_Code,status2,Message;
    /**
     * Filled by parseCreateAccount and read by Creataccount's onPostExecute to decide whether to
     * move on to OTP.
     */
    String cacstatus,cacountError,cacountexist,carequestno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_creat_user_acount);
        Title.setText("Create User Account");
        Username    =   findViewById(R.id.username);
        Contact     =   findViewById(R.id.contact);
        Aadhar      =   findViewById(R.id.aadhar);
        Pincode     =   findViewById(R.id.pincode);
        submit      =   findViewById(R.id.createaccount);
        manager     =   new SessionManager();
        Connection  =   new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress    =   Progressbar.getInstance();
        // The name and contact fields are prefilled from values stored by SessionManager; Aadhaar
        // and pin start empty.
        Username.setText(manager.getCustName(this, "custname"));
        Contact.setText(manager.getContact(this, "contact"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connected = Connection.Checkconnection();
                StrUserame=Username.getText().toString();
                StrContact=Contact.getText().toString();
                StrAadhar=Aadhar.getText().toString();
                StrPin=Pincode.getText().toString();
                // Only the first failing check gets an error and focus. For example, with an empty
                // contact and an empty Aadhaar, only the contact field is flagged on this click.
                if(StrUserame.equals(""))
                {
                    ssbuilder   = activityHandler.SetEmptymessage("User Name Required");
                    Username.setError(ssbuilder);
                    Username.requestFocus();
                }
                else if(StrContact.equals(""))
                {
                    ssbuilder   = activityHandler.SetEmptymessage("Contact Number Required");
                    Contact.setError(ssbuilder);
                    Contact.requestFocus();
                }
                else if(StrAadhar.equals(""))
                {
                    ssbuilder   = activityHandler.SetEmptymessage("Aadhaar Number Required");
                    Aadhar.setError(ssbuilder);
                    Aadhar.requestFocus();
                }
                else if (StrAadhar.trim().length() != 12)
                {
                    ssbuilder   = activityHandler.SetEmptymessage("Invalid Aadhaar Number");
                    Aadhar.setError(ssbuilder);
                    Aadhar.requestFocus();
                }
                else if(StrPin.equals(""))
                {
                    ssbuilder   = activityHandler.SetEmptymessage("Enter Pin Code Number");
                    Pincode.setError(ssbuilder);
                    Pincode.requestFocus();
                }
                else
                {
                    if (connected) {

                            new CheckuserExist().execute();
                            // The button stays unclickable until CheckuserExist's onPostExecute
                            // makes it clickable again, which blocks a second check while one is
                            // in flight.
                            submit.setClickable(false);
                    } else
                        {
                            activityHandler.DismissDialog(CreatUserAcount.this, "No internet Connection");
                        }
                }
            }
        });
    }

  //`````````````````` PARSE CHECK USER DATA``````````````````````````````````````````
    public void parse(String b) {
        // A null reply leaves every reply field unchanged.
        if (b != null) {

            JSONObject jsonobject;

            try {
                jsonobject = new JSONObject(b);
                // getString throws JSONException when a key is absent. The catch then leaves later
                // fields at their earlier values: a reply without "Message" still sets status2 and
                // Error_Code.
                status2 = jsonobject.getString("error");
                Error_Code = jsonobject.getString("error_code");
                Message = jsonobject.getString("Message");
                // Account fields are read only for code "200", compared case-insensitively.
                if (Error_Code.equalsIgnoreCase("200")) {
                    acstatus = jsonobject.getString("status");
                    acountexist = jsonobject.getString("acountexist");
                    kycstatus = jsonobject.getString("kycstatus");
                    remitter = jsonobject.getString("remitterid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //`````````````````` PARSE CREAT ACCOUNT DATA``````````````````````````````````````````

    public void parseCreateAccount(String b) {
        if (b != null) {

            JSONObject jsonobject;

            try {
                jsonobject = new JSONObject(b);
                status2 = jsonobject.getString("error");
                Error_Code = jsonobject.getString("error_code");
                Message = jsonobject.getString("Message");
                // As in parse, the account fields are read only when the code is "200". A missing
                // "requestno" aborts the read after the other three are set.
                if (Error_Code.equalsIgnoreCase("200")) {
                    cacstatus = jsonobject.getString("status");
                    cacountError = jsonobject.getString("Error");
                    cacountexist = jsonobject.getString("acountexist");
                    carequestno=jsonobject.getString("requestno");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //`````````````````` PARSE UPDATEKYC DATA``````````````````````````````````````````

    public void parseUpdateKyc(String b) {
        if (b != null) {

            JSONObject jsonobject;

            try {
                jsonobject = new JSONObject(b);
                status2 = jsonobject.getString("error");
                Error_Code = jsonobject.getString("error_code");
                Message = jsonobject.getString("Message");
                // The URL is read only for code "200", so a failing reply keeps any earlier
                // urlload.
                if (Error_Code.equalsIgnoreCase("200")) {
                    urlload = jsonobject.getString("urlload");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity's own version of this dialog closes the screen. Closing it through the cancel
     * image also finishes the activity, so it is used for outcomes that end this flow.
     */
    public void DismissDialog(final Activity Activityctx, String Message) {
        final Dialog dialogd = new Dialog(Activityctx);
        dialogd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot close it. Only the cancel image can,
        // and that also finishes the activity.
        dialogd.setCancelable(false);
        dialogd.setContentView(R.layout.dialog);
        TextView text = dialogd.findViewById(R.id.text_dialog);
        text.setText(Message);
        ImageView dialogButton = (ImageView) dialogd
                .findViewById(R.id.cancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogd.dismiss();
                CreatUserAcount.this.finish();

            }
        });
        dialogd.show();
    }

    /**
     * Second step when the check says no account exists. It posts the full form, including the
     * Aadhaar and pin fields.
     */
    private class Creataccount extends AsyncTask<String, Void, String> {
        /**
         * "1" means a response body was read, whatever the server's verdict. "0" means the call
         * threw IOException.
         */
        private String status             = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(CreatUserAcount.this, "Creating User Account...");
        }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject postdata = new JSONObject();
            try {
                // The customer id, IMEI and token come from SessionManager storage, not from the
                // form.
                postdata.put("id", manager.getCustId(CreatUserAcount.this, "custid"));
                postdata.put("username", StrUserame);
                postdata.put("contact", StrContact);
                postdata.put("aadhar", StrAadhar);
                postdata.put("pin", StrPin);
                postdata.put("imei", manager.getIMEI(CreatUserAcount.this, "imei"));
                postdata.put("token", manager.getToken(CreatUserAcount.this, "token"));
                // If a put throws, the exception is swallowed and postBody is not reassigned in
                // this call.
                postBody = RequestBody.create(JSON, postdata.toString());
            } catch (JSONException e) {
            }
//CREATE ACCOUNT REQUEST
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            // The client is built fresh for each call, with 10 s connect and write timeouts and a
            // 20 s read timeout.
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/Requestcreateuser.php")
                    .post(postBody)
                    .build();

            try {
                // Blocking call, which is allowed here because doInBackground runs on a worker
                // thread. An HTTP error status still returns a body instead of throwing
                // IOException.
                Response response = client.newCall(request).execute();
               ou_response     =response.body().string().trim();

                // Set after the body is read, so a server FAIL reply still yields "1". The
                // server's verdict travels through the parsed fields instead.
                status              ="1";
                response.body().close();
                // Parsing runs on the worker thread and writes activity fields that onPostExecute
                // reads afterwards on the UI thread.
                parseCreateAccount(ou_response);
            } catch (IOException e) {
                status="0";
                e.printStackTrace();
            }
            return status;
        }

        protected void onPostExecute(String result) {
            try {
                // Three outcomes follow. OK with code 200 inspects the account fields. FAIL with
                // 101 or 105 shows the server's Message. Anything else, including a "0" result,
                // shows the pending toast.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {
                    // All three must match to proceed. SUCCESS, "0", "0" opens OTPActivity, while
                    // SUCCESS, "1", "0" shows the unsuccessful dialog, which ends the screen.
                    if (cacstatus.equalsIgnoreCase("SUCCESS") && cacountexist.equalsIgnoreCase("0") && cacountError.equalsIgnoreCase("0"))
                    {
                        Intent i   =   new Intent(getApplicationContext(), OTPActivity.class);
                        i.putExtra("Contact", StrContact);
                        i.putExtra("carequestno", carequestno);
                        i.putExtra("beneficiaryid", "");
                        i.putExtra("remitter", carequestno);
                        i.putExtra("forotp", "A");
                        // The request number goes in both the carequestno and remitter extras,
                        // with forotp "A" and an empty beneficiaryid.
                        startActivity(i);

                        // Finishing here keeps the back button from returning to the filled form.
                        CreatUserAcount.this.finish();

                    } else {
                        DismissDialog(CreatUserAcount.this, "Account creation unsuccessful");
                    }
                }
                else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(CreatUserAcount.this, Message, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(CreatUserAcount.this, "Request Pending please wait", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            } catch (Exception e) {
                // Any exception, such as a null reply field after a missing key, is only logged.
                // The dismissal below still runs.
                e.printStackTrace();
            }
            // Runs on every path, so the progress bar closes even after the logged exception.
            progress.dismiss();
        }
    }
    /**
     * Second step when the account exists but the check reports kycstatus "0". It posts only the
     * id, user name, IMEI and token.
     */
    private class updatekyc extends AsyncTask<String, Void, String> {

        private String status             = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(CreatUserAcount.this, "Creating User Account...");
  }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("id", manager.getCustId(CreatUserAcount.this, "custid"));
                postdata.put("username", StrUserame);
                postdata.put("imei", manager.getIMEI(CreatUserAcount.this, "imei"));
                postdata.put("token", manager.getToken(CreatUserAcount.this, "token"));
                // Replaces the check-user body in the shared postBody field.
                postBody = RequestBody.create(JSON, postdata.toString());
            } catch (JSONException e) {
            }
//UPDATE KYC REQUEST
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/updatekyc.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
               // The body is read fully and trimmed before parsing.
               ou_response     =response.body().string().trim();

                status              ="1";
                response.body().close();
                parseUpdateKyc(ou_response);
            } catch (IOException e) {
                status="0";
                e.printStackTrace();
            }
            return status;
        }

        protected void onPostExecute(String result) {
            // Dismissed before any branch runs, so each outcome below leaves no progress bar
            // showing.
            progress.dismiss();
            try {
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {
                    Intent i    =   new Intent(CreatUserAcount.this, UpdateKYC.class);
                    i.putExtra("URL", urlload);
                    startActivity(i);
                    // overridePendingTransition must follow startActivity to apply the slide to
                    // this transition.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    CreatUserAcount.this.finish();

                }
                else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(CreatUserAcount.this, Message, Toast.LENGTH_LONG).show();
                }
                else {
                    // Also reached when result is "0", meaning the request itself failed.
                    Toast.makeText(CreatUserAcount.this, "Request Pending please wait", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * First step of every submit. Its parsed reply chooses between creating the account, updating
     * KYC, or reporting that the account exists.
     */
    private class CheckuserExist extends AsyncTask<String, Void, String> {
        private String status             = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(CreatUserAcount.this, "Checking user account..");
        }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("id", manager.getCustId(CreatUserAcount.this, "custid"));
                // Only identity and contact are sent here; Aadhaar and pin are sent only by
                // Creataccount.
                postdata.put("username", StrUserame);
                postdata.put("contact", StrContact);
                postdata.put("imei", manager.getIMEI(CreatUserAcount.this, "imei"));
                postdata.put("token", manager.getToken(CreatUserAcount.this, "token"));
                postBody = RequestBody.create(JSON, postdata.toString());
            } catch (JSONException e) {
            }
//CHECK USER REQUEST
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/Requestcheckuser.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
               ou_response     =response.body().string().trim();

                status              ="1";
                response.body().close();
                // Fills acstatus, acountexist, kycstatus and remitter when the code is "200".
                parse(ou_response);
            } catch (IOException e) {
                status="0";
                e.printStackTrace();
            }
            return status;
        }

        protected void onPostExecute(String result) {
            // Done first, so the button is usable again whichever branch follows.
            submit.setClickable(true);
            try {
                // With OK and code 200, the branches are: Failed with "0" creates the account,
                // SUCCESS with "1" and kyc "0" updates KYC, SUCCESS with "1" and kyc "1" shows the
                // closing dialog, and any other combination shows Message.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {
                    if (acstatus.equalsIgnoreCase("Failed") && acountexist.equalsIgnoreCase("0")) {

                        // Closed before the next task starts, whose onPreExecute shows its own
                        // progress bar with a new text.
                        progress.dismiss();
                        new Creataccount().execute();
                    }
                    else if (acstatus.equalsIgnoreCase("SUCCESS") && acountexist.equalsIgnoreCase("1") && kycstatus.equalsIgnoreCase("0"))
                    {
                        progress.dismiss();
                        new updatekyc().execute();
                    }
                    else if (acstatus.equalsIgnoreCase("SUCCESS") && acountexist.equalsIgnoreCase("1")&& kycstatus.equalsIgnoreCase("1"))
                    {

                        DismissDialog(CreatUserAcount.this, "User Account already Created");

                    } else {
                        Toast.makeText(CreatUserAcount.this, Message, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105")))
                {
                    Toast.makeText(CreatUserAcount.this,Message, Toast.LENGTH_SHORT).show();
                } else {
                    // Covers a "0" result as well as any code other than 200, 101 or 105.
                    Toast.makeText(CreatUserAcount.this, "Server Error", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every branch, after the logged exception too.
            progress.dismiss();
        }
    }

}
