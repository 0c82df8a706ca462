/*
 * Collects a gas-bill payment (provider, account number, amount, optional coupon) and submits it
 * to a remote recharge service as JSON over HTTP POST. The spinner listener keeps the chosen
 * provider label and its code in fields. The coupon link fetches a discount percent from
 * OfferActivity. The Recharge button validates the form and starts GasbillAsyn. That task posts
 * the request off the UI thread, lets parse copy the reply into shared fields, and then routes the
 * user back on the UI thread: WebContent on success, a message on failure.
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

public class GasbillingActivity extends BaseActivity {


    Spinner ServiceProvider;
    EditText Account, Amount;
    Button Recharge;
    CheckInternetConnnection Connection;
    Progressbar progress;
    boolean connected = false;
    ActivityHandler activityHandler;
    TextView Errorprovider, CStatus, Coupan;
    SessionManager manager;
    SpannableStringBuilder ssbuilder;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    /**
     * Labels shown in the spinner; index 0 is the placeholder that the Recharge handler rejects.
     */
    String[] ArrGasprovider = new String[]{"Select", "MAHANAGAR GAS LIMITED", "IGL(INDRAPRAST GAS LIMITED)", "GUJARAT GAS COMPANY LIMITED ", "ADANI GAS", "GSPC GAS"};
    /**
     * Operator codes sent as "operator", matched to ArrGasprovider by index, so both arrays must
     * keep the same length and order; for example, position 2 sends "97" and the placeholder maps
     * to "0".
     */
    String[] ArrProviderCode = new String[]{"0", "96", "97", "98", "99", "114"};
    /**
     * Form inputs and parsed reply fields shared by the click handlers, GasbillAsyn and parse; the
     * status1 here is shadowed inside GasbillAsyn by that class's own field.
     */
    String StrAcount, StrAmount, ProvCode, Stroperator, status1, rUser_Txid, rNumber, rAmount, rStatus, status2,
            Error_code, URL, Messagetext, status, Transaction_id, mTXNId;
    String Status = "", Operator_id = "";
    Float CAmount;
    /**
     * Discount percent returned by OfferActivity and sent as "dispercent"; empty means no coupon
     * is applied.
     */
    String Dispercent = "";
    String Username, Password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_gasbilling);
        Title.setText("Pay Gas bill");

        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();

        ServiceProvider = findViewById(R.id.gasprovider);
        Account = findViewById(R.id.account);
        Amount = findViewById(R.id.amount);
        Recharge = findViewById(R.id.recharge);
        Errorprovider = findViewById(R.id.textgasprovider);
        CStatus = findViewById(R.id.status);
        Coupan = findViewById(R.id.coupan);
        Title.setText("Pay gas bill");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, ArrGasprovider);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ServiceProvider.setAdapter(adapter);

        ServiceProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both arrays, which keeps the label and the code in
                // step.
                Stroperator = ServiceProvider.getSelectedItem().toString();
                ProvCode = ArrProviderCode[position];
                Errorprovider.setText("Gas Provider");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any earlier coupon is dropped before choosing again, so the percent always comes
                // from the latest OfferActivity result; if that activity returns no data, the
                // request goes out without a discount.
                Dispercent = "";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                if (StrAmount.equals("")) {
                    Toast.makeText(GasbillingActivity.this, "Please Insert Amount", Toast.LENGTH_SHORT).show();
                } else {
                    //call coupan activity for result code "2"
                    Intent in = new Intent(GasbillingActivity.this, OfferActivity.class);
                    // The current amount text goes to OfferActivity, and its reply arrives in
                    // onActivityResult under request code 2.
                    in.putExtra("Amount", Amount.getText().toString());
                    startActivityForResult(in, 2);
                }
            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                connected = Connection.Checkconnection();
                Random rand = new Random();
                // A fresh random id is made on each tap, from 0 to 987653 (for example "40217").
                // It is sent as "usertx" and later passed to WebContent as "utxn".
                mTXNId = String.valueOf(rand.nextInt(987654));

                StrAcount = Account.getText().toString();
                StrAmount = Amount.getText().toString();
                String ampout = manager.getWalletAmount(GasbillingActivity.this, "walletamount");
                Float wamount = Float.valueOf(ampout);
                // Checks run in the order provider, account, amount, and only the first failing
                // one is reported to the user.
                if (Stroperator.equals("Select")) {
                    Errorprovider.setText("Select Gas Provider");
                    Toast.makeText(GasbillingActivity.this, "Select Gas Provider", Toast.LENGTH_SHORT).show();
                } else if (StrAcount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Account Number Required");
                    Account.setError(ssbuilder);
                    Account.requestFocus();
                } else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                } else {
                    if (connected) {
                        new GasbillAsyn().execute();
                        // The button is disabled once the task starts, so a second tap cannot send
                        // another payment while one is pending; the failure branches in
                        // onPostExecute re-enable it.
                        Recharge.setClickable(false);
                    } else {

                        activityHandler.DismissDialog(GasbillingActivity.this, "No internet Connection");

                    }
                }
            }
        });
    }

    /**
     * Runs one payment request: it shows a progress dialog, posts on a background thread, then
     * acts on the parsed reply on the UI thread.
     */
    private class GasbillAsyn extends AsyncTask<String, Void, String> {
        private String ou_response = null;
        /**
         * Handed to onPostExecute: "1" when a reply body was read, "0" when the call threw
         * IOException.
         */
        private String status1 = "0";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(GasbillingActivity.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject jsonObject = new JSONObject();
                // Customer id, device id, token and sponsor id come from SessionManager; the form
                // values were captured by the Recharge handler before execute was called.
                jsonObject.put("id", manager.getCustId(GasbillingActivity.this, "custid"));
                jsonObject.put("imei", manager.getIMEI(GasbillingActivity.this, "imei"));
                jsonObject.put("token", manager.getToken(GasbillingActivity.this, "token"));
                jsonObject.put("contact", StrAcount);
                jsonObject.put("operator_name", Stroperator);
                jsonObject.put("cust_sponserid", manager.getSponsorid(GasbillingActivity.this, "sponsorid"));
                jsonObject.put("operator", ProvCode);
                jsonObject.put("amount", StrAmount);
                jsonObject.put("usertx", mTXNId);
                jsonObject.put("dispercent", Dispercent);
                postBody = RequestBody.create(JSON, jsonObject.toString());
            } catch (JSONException e) {
            }

            // Connect and write time out after 10 seconds and read after 20, so a stalled server
            // ends in IOException and status "0" rather than a hung dialog.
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
                // Any body counts as a reply here, even an HTTP error page or non-JSON text; parse
                // decides whether its fields can be read.
                ou_response = response.body().string().trim();
                status1 = "1";
                response.body().close();
                // parse runs on this background thread, and AsyncTask makes its writes visible to
                // onPostExecute.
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

                // result is tested first, so after an IOException the && short-circuits before
                // status2 or Error_code are touched; both are still null before the first reply.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    // On OK with code 200, the reply's "id" value is opened as a URL in WebContent
                    // together with the amount and transaction id, and this screen is closed.
                    Intent intent = new Intent(GasbillingActivity.this, WebContent.class);
                    intent.putExtra("url", URL);
                    intent.putExtra("amount", StrAmount);
                    intent.putExtra("utxn", mTXNId);
                    startActivityForResult(intent, 3);
                    finish();
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))) {
                    Recharge.setClickable(true);
                    Toast.makeText(GasbillingActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")) {
                    Recharge.setClickable(true);
                    Toast.makeText(GasbillingActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Recharge.setClickable(true);
                    Toast.makeText(GasbillingActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }

    /**
     * Copies the reply's "error", "error_code", "Message" and "id" values into the activity fields
     * that onPostExecute reads.
     */
    public void parse(String ou_response) {
        JSONObject jonOb;
        if (ou_response != null) {
            // These are reset before parsing, so a reply that lacks the keys leaves empty strings,
            // which match no success or failure branch and lead to the generic error; Messagetext
            // and URL are not reset and keep any earlier values.
            status2 = Error_code = "";
            try {
                jonOb = new JSONObject(ou_response);
                // getString throws on a missing key, so the fields after that key are left
                // unchanged.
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
        // Only the OfferActivity request (2) is handled here, and resultCode is not checked, so
        // any returned Intent is treated as an applied coupon.
        if (requestCode == 2) {
            if (data != null) {
                CStatus.setVisibility(View.VISIBLE);
                Dispercent = data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }
    }
}
