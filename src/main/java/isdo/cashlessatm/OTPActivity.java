/*
 * Lets the user confirm a one-time code sent to a contact number, and resend it. onCreate reads
 * four Intent extras, and prepareUI shows the last three digits of the contact and starts a
 * 60-second timer that reveals the resend link. It also registers an SMS listener that copies
 * incoming text into the code field. Submit runs verifyOTP, which starts Verifyotp; its
 * doInBackground posts the form and fills the status fields through parseVerify. The resend link
 * starts Resendotp, which uses parse and restarts the timer when the server reports success. Both
 * tasks share status2, so it holds whichever response was parsed last.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends Activity {
    ImageView Close;
    /**
     * Both start at 60 and drop by one on each one-second tick of their countdowns.
     */
    int time=60,resendTime=60;
    Button submit;
    EditText otp;
    /**
     * Filled by parse and parseVerify from server JSON; a field keeps its value from an earlier
     * response when a later one fails to parse.
     */
    String status, status2, OTP, StrContact, Remitter, beneficiaryid, ReceivedOTP, OTPfor, errorcode, resendotpstatus, Otpverifystatus, Error_Code, Message,Lst3No;
    boolean connected;
    TextView OTPcontact,Resend_OTP;
    TextView UpdateM_no;
    Progressbar progress;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    SessionManager manager;
    SpannableStringBuilder ssbuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        Close = findViewById(R.id.close);
        submit = findViewById(R.id.submit);
        otp = findViewById(R.id.otp);
        OTPcontact = findViewById(R.id.optcontact);
        Resend_OTP = findViewById(R.id.resendotp);
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        // toString on a missing extra throws NullPointerException, so the launching Intent must
        // supply beneficiaryid, Contact, forotp and remitter.
        beneficiaryid = getIntent().getStringExtra("beneficiaryid").toString();
        StrContact = getIntent().getStringExtra("Contact").toString();
        OTPfor = getIntent().getStringExtra("forotp").toString();
        Remitter = getIntent().getStringExtra("remitter").toString();
        prepareUI();
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        Resend_OTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked again on each tap, so a resend can succeed after the
                // device comes back online.
                connected = Connection.Checkconnection();
                if(connected)
                    new Resendotp().execute();
                else
                    activityHandler.DismissDialog(OTPActivity.this, "No internet Connection");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOTP();
            }
        });
    }

    /* ---------get 3 char from last contact number to received Otp  and set automatic----------*/
    public void prepareUI() {
        // Takes at most the last three characters: for "5551234" (length 7) max(4, 0) gives
        // substring(4), "234"; a contact shorter than three characters is shown whole.
        Lst3No = getIntent().getStringExtra("Contact").substring(Math.max(getIntent().getStringExtra("Contact").length() - 3, 0));
        OTPcontact.setText("OTP send to  #######" + Lst3No);
        // Counts down 60000 ms in 1000 ms steps; only when it finishes does the resend link become
        // visible.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                OTPcontact.setText("OTP send to this Number #######"+Lst3No);
                time--;
            }
            public void onFinish() {
                Resend_OTP.setVisibility(View.VISIBLE);
            }

        }.start();

        // The message text replaces whatever the user typed, without trimming or checking its
        // length.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                otp.setText(messageText);

            }
        });
    }

    /**
     * Starts a fresh 60-second countdown after a successful resend; it recomputes the masked
     * digits on each tick and shows the resend link again at the end.
     */
    public void resendOTP(){
            new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Lst3No = getIntent().getStringExtra("Contact").substring(Math.max(getIntent().getStringExtra("Contact").length() - 3, 0));
                    OTPcontact.setText("OTP send to  #######" + Lst3No);
                    resendTime--;
                }

                public void onFinish() {
                    Resend_OTP.setVisibility(View.VISIBLE);
                }

            }.start();
    }



    /**
     * Reads the typed code on the UI thread so that Verifyotp can post it from the background
     * thread.
     */
    public void verifyOTP(){
        connected = Connection.Checkconnection();
        OTP = otp.getText().toString();
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
// else condition to check the value if they are empty

        if (OTP.equalsIgnoreCase("")) {
            // Builds the red message into ssbuilder first, because setError below reads that
            // field.
            SetEmptymessage("Enter  OTP");
            otp.setError(ssbuilder);
            otp.requestFocus();
        } else {
// Here call server method
            if (connected)
                new Verifyotp().execute();
            else
                activityHandler.DismissDialog(OTPActivity.this, "No internet Connection");
        }
    }

    /**
     * Colours the whole text red, from index 0 to its length, and stores it in ssbuilder rather
     * than returning it.
     */
    public void SetEmptymessage(String field) {
        ForegroundColorSpan fgcsRed = new ForegroundColorSpan(Color.RED);
        ssbuilder = new SpannableStringBuilder(field);
        ssbuilder.setSpan(fgcsRed, 0, field.length(), 0);

    }
    /*
      * Parse the Response given by the server containing status and error
      * @param-  response
      */
    public void parse(String response) {
        // getString throws on the first missing key among "error", "Error" and "message", so the
        // keys after it keep their earlier values.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                status2 = obj.getString("error");
                errorcode = obj.getString("Error");
                resendotpstatus = obj.getString("message");

            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }
    /**
     * Like parse, but for the verify reply, which also carries "otpverify"; a missing key stops
     * reading at that point.
     */
    public void parseVerify(String response) {
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                status2 = obj.getString("error");
                Error_Code = obj.getString("Error");
                Otpverifystatus = obj.getString("otpverify");
                Message = obj.getString("message");

            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }

    /* ----------asyntask to pass  value to the server to update OTP Verification----------*/

    private class Verifyotp extends AsyncTask<String, Void, String> {
        private String status = "0";


        private String ou_response;

        @Override
        /* Progress dialog before starting server action*/
        protected void onPreExecute() {
            progress.ShowProgressbar(OTPActivity.this, "Verifying OTP...");
        }

        @Override
          /* Here in the background we pass the values to the server location and parse the response */
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            // Sent form-encoded; the code is posted as typed, including an SMS text copied in
            // whole.
            FormBody formBody = new FormBody.Builder()
                    .add("beneficiaryid", beneficiaryid)
                    .add("contact", StrContact)
                    .add("otp", OTP)
                    .add("otpfor", OTPfor)
                    .add("remitter", Remitter)
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments-api.example/apisevices1/VerifyOTP.php").post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string();
                ou_response = ou_response.trim();

                // "1" only records that a body arrived; whether the code matched is decided from
                // the parsed fields.
                status = "1";
                response.body().close();
                parseVerify(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }
        @Override
        protected void onPostExecute(String status) {
                /*
                * In response check the status if status =1(okay) and error status "OK" then check whether the OTP was verified
                *
                 */
            try {
                // A null status2 or Otpverifystatus throws here; the catch below swallows it, so
                // the only visible result is the dialog closing.
                if (status.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK")) {
                    // Success needs both otpverify "SUCCESS" and Error "0"; the screen then closes
                    // and returns to the caller.
                    if (Otpverifystatus.equalsIgnoreCase("SUCCESS") && Error_Code.equalsIgnoreCase("0")) {
                        Toast.makeText(OTPActivity.this, "OTP Verify Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (Otpverifystatus.equalsIgnoreCase("FAILED") && Error_Code.equalsIgnoreCase("2")) {
                        Toast.makeText(OTPActivity.this, Message,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OTPActivity.this, "OTP Not match", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OTPActivity.this,"Server error", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both the normal and exception paths, so the progress dialog is always
            // removed.
            progress.dismiss();
        }
    }

    /* ----------asyntask to pass  value to the server to Resend OTP----------*/


    private class Resendotp extends AsyncTask<String, Void, String> {
        private String status = "0";


        private String ou_response;

        @Override
        /* Progress dialog before starting server action*/
        protected void onPreExecute() {
            progress.ShowProgressbar(OTPActivity.this, "Resending OTP...");
        }

        @Override
          /* Here in the background we pass the values to the server location and parse the response */
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            // Unlike verification, the resend form carries no code and no otpfor value.
            FormBody formBody = new FormBody.Builder()
                    .add("beneficiaryid", beneficiaryid)
                    .add("contact", StrContact)
                    .add("remitter", Remitter)
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments-api.example/apisevices1/RendOTP.php").post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string();
                ou_response = ou_response.trim();

                status = "1";
                response.body().close();
                parse(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }
        @Override
        protected void onPostExecute(String status) {
                /*
                * In response check the status if status =1(okay) and error status "OK" then check whether the OTP was resent
                *
                 */
            try {
                if (status.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK")) {
                    // Either a "Success" message or Error "0" is enough; if neither holds, no
                    // toast appears and the timer is not restarted.
                    if (resendotpstatus.equalsIgnoreCase("Success") || errorcode.equalsIgnoreCase("0")) {
                        Toast.makeText(OTPActivity.this,"OTP resend Successfully", Toast.LENGTH_SHORT).show();
                        resendOTP();
                    }
                } else {
                    Toast.makeText(OTPActivity.this,"Server error", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }


}
