/*
 * Checks whether the logged-in customer's account exists and still needs KYC, and if so requests a
 * KYC page address and opens it in UpdateKYC. onCreate starts CheckuserExist only when a
 * connection is present. That task posts session values, and parse stores the reply in shared
 * fields that its onPostExecute then reads. When the account exists with kycstatus "0", updatekyc
 * runs next, and parseUpdateKyc stores urlload for the launch. Both tasks share postBody, status2,
 * Error_Code and Message, and run one after the other, never together.
 */
package isdo.cashlessatm.KYC;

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

import isdo.cashlessatm.ActivityHandler;
import isdo.cashlessatm.BaseActivity;
import isdo.cashlessatm.CheckInternetConnnection;
import isdo.cashlessatm.Progressbar;
import isdo.cashlessatm.R;
import isdo.cashlessatm.SessionManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EkycActivity extends BaseActivity {
    /**
     * Content type for both JSON request bodies; the charset goes into the Content-Type header.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Rebuilt inside each task's doInBackground just before its request is built, so each request
     * posts the body its own task made.
     */
    RequestBody postBody;
    SpannableStringBuilder ssbuilder;
    EditText Username, Contact, Aadhar;
    SessionManager manager;
    CheckInternetConnnection Connection;
    boolean connected;
    Progressbar progress;
    ActivityHandler activityHandler;
    /**
     * Filled by parse or parseUpdateKyc on the worker thread and read in onPostExecute, which runs
     * after doInBackground returns, so the values come from that task's reply. status2 holds the
     * reply's "error" field, compared against "OK" and "FAIL".
     */
    String status2, Error_Code, Message, urlload, cacountexist, cacstatus, carequestno, cacountError, acstatus, acountexist, kycstatus;
    Button submit;
    String StrUserame, StrContact, StrAadhar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_ekyc);
        Title.setText("Update KYC");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        // The account check starts only when the connection check passes; otherwise
        // activityHandler is given the message instead.
        connected = Connection.Checkconnection();
        if (connected) {
            new CheckuserExist().execute();
        } else {
            activityHandler.DismissDialog(this, "No internet Connection");
        }
    }


    /**
     * Reads "error", "error_code" and "Message" from every reply, and the account fields only when
     * error_code equals "200" ignoring case. getString throws JSONException on a missing key,
     * which is logged, and the fields after it keep their earlier values (null before any reply).
     * Null input changes nothing.
     */
    public void parse(String response_data) {
        if (response_data != null) {
            JSONObject responseObj = null;
            try {
                responseObj = new JSONObject(response_data);
                status2 = responseObj.getString("error");
                Error_Code = responseObj.getString("error_code");
                Message = responseObj.getString("Message");
                if (Error_Code.equalsIgnoreCase("200")) {
                    acstatus = responseObj.getString("status");
                    acountexist = responseObj.getString("acountexist");
                    kycstatus = responseObj.getString("kycstatus");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same reading as parse, but on a "200" code it takes only "urlload", the address later passed
     * to UpdateKYC.
     */
    public void parseUpdateKyc(String response_data) {
        if (response_data != null) {
            JSONObject responseObj = null;
            try {
                responseObj = new JSONObject(response_data);
                status2 = responseObj.getString("error");
                Error_Code = responseObj.getString("error_code");
                Message = responseObj.getString("Message");
                if (Error_Code.equalsIgnoreCase("200")) {
                    urlload = responseObj.getString("urlload");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * The dialog can't be closed by back or an outside touch; its cancel image is the only way
     * out, and it also calls finish(), so closing the message leaves this screen.
     */
    public void DismissDialog(Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(message);
        ImageView dialogButton = dialog.findViewById(R.id.cancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    /**
     * Second step, started only from CheckuserExist when the account exists and kycstatus is "0";
     * its result decides whether UpdateKYC opens.
     */
    private class updatekyc extends AsyncTask<String, Void, String> {
        private String status = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(EkycActivity.this, "Creating User Account...");
        }

        @Override
        protected String doInBackground(String... filename) {

            try {
                JSONObject json = new JSONObject();
                json.put("id", manager.getCustId(EkycActivity.this, "custid"));
                json.put("username", manager.getCustName(EkycActivity.this, "custname"));
                json.put("imei", manager.getIMEI(EkycActivity.this, "imei"));
                json.put("token", manager.getToken(EkycActivity.this, "token"));
                postBody = RequestBody.create(JSON, json.toString());
            } catch (JSONException e) {
            }
            // Connect and write wait up to 10 seconds, and reading the reply up to 20; a timeout
            // surfaces as IOException and gives status "0".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).
                            build();

            Request request = new Request.Builder()
                    .url("https://payapi.example/apisevices1/updatekyc.php")
                    .post(postBody)
                    .build();

            // status "1" means only that a body was read, whatever the HTTP status code, and the
            // JSON decides the rest. The body is parsed here on the worker thread, so
            // onPostExecute sees the filled fields.
            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                status = "1";
                response.body().close();
                parseUpdateKyc(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            progress.dismiss();
            try {
                // Three outcomes. OK with 200 opens UpdateKYC with urlload under "URL" and
                // finishes, so back does not return here. FAIL with 101 or 105 shows the server's
                // Message; for example, {"error":"FAIL","error_code":"105","Message":"..."} gives
                // a toast. Anything else, including status "0", shows the pending toast.
                if (status.equalsIgnoreCase("1")
                        && status2.equalsIgnoreCase("OK")
                        && Error_Code.equalsIgnoreCase("200")) {
                    Intent intent = new Intent(EkycActivity.this, UpdateKYC.class);
                    intent.putExtra("URL", urlload);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                } else if (status.equalsIgnoreCase("1")
                        && status2.equalsIgnoreCase("FAIL")
                        && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(EkycActivity.this, Message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EkycActivity.this, "Request Pending please wait", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step, run from onCreate; it sends the same session values as updatekyc plus the stored
     * contact.
     */
    private class CheckuserExist extends AsyncTask<String, Void, String> {
        private String status = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(EkycActivity.this, "Checking user account..");
        }

        @Override
        protected String doInBackground(String... filename) {

            try {
                JSONObject json = new JSONObject();
                json.put("id", manager.getCustId(EkycActivity.this, "custid"));
                json.put("username", manager.getCustName(EkycActivity.this, "custname"));
                json.put("contact", manager.getContact(EkycActivity.this, "contact"));
                json.put("imei", manager.getIMEI(EkycActivity.this, "imei"));
                json.put("token", manager.getToken(EkycActivity.this, "token"));
                postBody = RequestBody.create(JSON, json.toString());
            } catch (JSONException e) {
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).
                            build();

            Request request = new Request.Builder()
                    .url("https://payapi.example/apisevices1/Requestcheckuser.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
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

            try {
                // Within OK/200 the account fields pick the path. "Failed" with acountexist "0"
                // reports a missing account. "SUCCESS", "1", kycstatus "0" starts updatekyc.
                // "SUCCESS", "1", kycstatus "1" shows the closing dialog. Any other mix shows the
                // server's Message.
                if (status.equalsIgnoreCase("1")
                        && status2.equalsIgnoreCase("OK")
                        && Error_Code.equalsIgnoreCase("200")) {
                    if (acstatus.equalsIgnoreCase("Failed") && acountexist.equalsIgnoreCase("0")) {
                        Toast.makeText(EkycActivity.this, "Account dose not exist", Toast.LENGTH_SHORT).show();
                    } else if (acstatus.equalsIgnoreCase("SUCCESS") && acountexist.equalsIgnoreCase("1") && kycstatus.equalsIgnoreCase("0")) {
                        // The check's progress bar is closed before updatekyc shows its own.
                        progress.dismiss();
                        new updatekyc().execute();
                    } else if (acstatus.equalsIgnoreCase("SUCCESS") && acountexist.equalsIgnoreCase("1") && kycstatus.equalsIgnoreCase("1")) {
                        DismissDialog(EkycActivity.this, "KYC already updated");
                    } else {
                        Toast.makeText(EkycActivity.this, Message, Toast.LENGTH_SHORT).show();
                    }
                } else if (status.equalsIgnoreCase("1")
                        && status2.equalsIgnoreCase("FAIL")
                        && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(EkycActivity.this, Message, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(EkycActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every path, including after the catch, so the progress bar is closed
            // whatever the outcome.
            progress.dismiss();
        }
    }

}
