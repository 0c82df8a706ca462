/*
 * Collects an insurance premium payment (insurer, policy number, amount, optional coupon) and
 * posts it as JSON to the same recharge service that the gas screen uses. The spinner listener
 * records the insurer label and its code. The coupon link fetches a discount percent from
 * OfferActivity. The Recharge button validates the form and starts InsuranceRechargeAsyn, which
 * posts off the UI thread, lets parse fill shared reply fields, and then opens WebContent or shows
 * the server message.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import isdo.cashlessatm.offer.OfferActivity;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InsurancebillActivity extends BaseActivity {

    Spinner ServiceProvider;
    EditText PolicyNo, Amount, Birthday;
    Button Recharge;
    CheckInternetConnnection Connection;
    Progressbar progress;
    boolean connected = false;
    ActivityHandler activityHandler;
    TextView Errorprovider,CStatus,Coupan;
    SessionManager manager;
    SpannableStringBuilder ssbuilder;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    /**
     * Spinner labels; the "Select" entry at index 0 is refused by the Recharge handler.
     */
    String[] ArrInsprovider = new String[]{"Select", "TATA AIG LIFE", "ICICI PRU LIFE", "BIRLA SUN LIFE INSURANCE", "INDIA FIRST LIFE INSURANCE", "BHARTI AXA LIFE INSURANCE", "SBI LIFE", "PNB METLIFE", "EDELWEISS TOKIO LIFE INSURANCE"};
    /**
     * Codes paired with ArrInsprovider by position and sent as "operator"; for example, position 1
     * sends "100". The two arrays must keep the same length and order.
     */
    String[] ArrProviderCode = new String[]{"0", "100", "101", "105", "111", "117", "131", "132", "133"};

    /**
     * Shared between the UI handlers, the background task and parse; the task declares its own
     * status1, which hides this one.
     */
    String StrAcount,StrAmount,ProvCode,Stroperator,status1, rTxid,rUser_Txid,rNumber,rAmount,rStatus,status2,
            Error_code, URL, Messagetext,status,Transaction_id,mTXNId;
    String Status = "";

    Float CAmount;
    /**
     * Percent from OfferActivity, posted as "dispercent"; an empty value means no coupon.
     */
    String Dispercent="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_insurancebill);
        Title.setText("Pay insurance bill");

        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();

        ServiceProvider = findViewById(R.id.insuprovider);
        PolicyNo = findViewById(R.id.policyno);
        Amount = findViewById(R.id.amount);
        Recharge = findViewById(R.id.recharge);
        Errorprovider = findViewById(R.id.textinsuprovider);
        CStatus=findViewById(R.id.status);
        Coupan=findViewById(R.id.coupan);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, ArrInsprovider);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ServiceProvider.setAdapter(adapter);

        ServiceProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Stroperator = ServiceProvider.getSelectedItem().toString();
                // One position indexes both arrays, so the label and the code always belong
                // together.
                ProvCode = ArrProviderCode[position];
                Errorprovider.setText("Insurance Provider");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each coupon tap discards the previous percent and hides "Coupon Apply" until
                // OfferActivity returns data again.
                Dispercent="";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                if (StrAmount.equals("")) {
                    Toast.makeText(InsurancebillActivity.this, "Please Insert Amount", Toast.LENGTH_SHORT).show();
                }else {
                    //call coupan activity for result code "2"
                    Intent in=new Intent(InsurancebillActivity.this,OfferActivity.class);
                    // The amount goes to OfferActivity, and the chosen percent comes back through
                    // onActivityResult with request code 2.
                    in.putExtra("Amount",Amount.getText().toString());
                    startActivityForResult(in,2);
                }
            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                connected = Connection.Checkconnection();
                Random rand = new Random();
                // A new random id from 0 to 987653 is made for every tap; it is posted as "usertx"
                // and given to WebContent as "utxn".
                mTXNId = String.valueOf(rand.nextInt(987654));

                // The policy number is sent in the "contact" field of the request.
                StrAcount = PolicyNo.getText().toString();
                StrAmount = Amount.getText().toString();
                String ampout = manager.getWalletAmount(InsurancebillActivity.this, "walletamount");
                Float wamount=Float.valueOf(ampout);
                // Only the first failing check (insurer, then policy number, then amount) is
                // shown.
                if (Stroperator.equals("Select")) {
                    Errorprovider.setText("Select Insurance Provider");
                    Toast.makeText(InsurancebillActivity.this, "Select Insurance Provider", Toast.LENGTH_SHORT).show();
                } else if (StrAcount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Policy Number Required");
                    PolicyNo.setError(ssbuilder);
                    PolicyNo.requestFocus();
                } else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                } else {
                    if (connected) {
                        new InsuranceRechargeAsyn().execute();
                        // The button stays disabled while the request runs, which blocks duplicate
                        // submissions; the failure branches of onPostExecute enable it again.
                        Recharge.setClickable(false);
                    } else {
                        activityHandler.DismissDialog(InsurancebillActivity.this, "No internet Connection");
                    }
                }
            }
        });
    }

    /**
     * Performs one payment call: a progress dialog appears first, the POST runs in the background,
     * and the reply is handled on the UI thread.
     */
    private class InsuranceRechargeAsyn extends AsyncTask<String, Void, String> {
        private String ou_response = null;
        /**
         * "1" once a reply body has been read, "0" if the call threw IOException; onPostExecute
         * receives this value.
         */
        private String status1 = "0";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(InsurancebillActivity.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject jsonObject = new JSONObject();
                // Session-stored identity values are combined with the form values captured when
                // Recharge was tapped.
                jsonObject.put("id", manager.getCustId(InsurancebillActivity.this, "custid"));
                jsonObject.put("imei", manager.getIMEI(InsurancebillActivity.this, "imei"));
                jsonObject.put("token", manager.getToken(InsurancebillActivity.this, "token"));
                jsonObject.put("contact", StrAcount);
                jsonObject.put("operator_name", Stroperator);
                jsonObject.put("cust_sponserid", manager.getSponsorid(InsurancebillActivity.this, "sponsorid"));
                jsonObject.put("operator", ProvCode);
                jsonObject.put("amount", StrAmount);
                jsonObject.put("usertx", mTXNId);
                jsonObject.put("dispercent",Dispercent);
                postBody = RequestBody.create(JSON, jsonObject.toString());
            } catch (JSONException e) {
            }

            // Timeouts of 10 seconds (connect, write) and 20 seconds (read) turn a silent server
            // into an IOException, so the dialog is always followed by a result.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).build();

            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/recharge.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // The body is trimmed and kept whatever its content or HTTP status; parse is what
                // validates it.
                ou_response = response.body().string().trim();
                status1 = "1";
                response.body().close();
                // Parsing happens here on the worker thread, so status2, Error_code, Messagetext
                // and URL are already set when onPostExecute runs.
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                status1 = "0";
            }
            return status1;
        }

        protected void onPostExecute(String result) {
            progress.dismiss();
            try {

                // Checking result first means a failed call never evaluates status2 or Error_code,
                // which are null until the first reply arrives.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    // A successful reply's "id" value is loaded by WebContent as the payment page,
                    // along with the amount and the transaction id.
                    Intent intent = new Intent(InsurancebillActivity.this, WebContent.class);
                    intent.putExtra("url", URL);
                    intent.putExtra("amount", StrAmount);
                    intent.putExtra("utxn", mTXNId);
                    startActivityForResult(intent,3);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))) {
                    Recharge.setClickable(true);
                    Toast.makeText(InsurancebillActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")) {
                    Recharge.setClickable(true);
                    Toast.makeText(InsurancebillActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Recharge.setClickable(true);
                    Toast.makeText(InsurancebillActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();

        }
    }

    /**
     * Reads the reply JSON into status2, Error_code, Messagetext and URL for onPostExecute.
     */
    public void parse(String ou_response) {
        JSONObject jonOb;
        if (ou_response != null) {
            // Cleared first, so a reply without these keys yields empty strings and the generic
            // error; Messagetext and URL are not cleared and may keep values from an earlier
            // reply.
            status2 = Error_code = "";
            try {
                jonOb = new JSONObject(ou_response);
                // A missing key throws at that getString, and the later assignments are skipped.
                status2 = jonOb.getString("error");
                Error_code = jonOb.getString("error_code");
                Messagetext = jonOb.getString("Message");
                URL = jonOb.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the coupon result (request 2) is used; resultCode is ignored, so any non-null
        // Intent sets the percent and shows "Coupon Apply".
        if (requestCode==2) {
            if (data != null) {
                CStatus.setVisibility(View.VISIBLE);
                Dispercent=data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }
    }
}
