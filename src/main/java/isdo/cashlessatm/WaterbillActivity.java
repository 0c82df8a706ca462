/*
 * Collects a water provider, account number and amount, plus an optional coupon discount from
 * OfferActivity. It then posts them with the session credentials as JSON to a recharge endpoint
 * from a background task. The JSON reply is parsed into shared fields (status2, Error_code,
 * Messagetext, URL), and the task's completion step reads them to decide the outcome. On success
 * the screen hands the returned id, the amount and a generated transaction number to WebContent
 * and closes. On failure it re-enables the submit button and shows a message.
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

public class WaterbillActivity extends BaseActivity {
    Spinner ServiceProvider;
    EditText Account, Amount;
    Button Recharge;
    /**
     * Parallel to ArrProviderCode: the spinner position indexes both, so position 2, "DELHI
     * JALBOARD", sends operator code "136", and the "Select" placeholder at position 0 maps to
     * "0".
     */
    String[] ArrGasprovider = {"Select","BANGALORE WATER SUPPLY", "DELHI JALBOARD", "UTTARAKHAND JAL SANSTHAN", "MUNICIPAL CORPORATION OF GURUGRAM", "URBAN IMPROVEMENT TRUST(UIT) - BHIWADI"};
    String[] ArrProviderCode = {"0","135", "136", "159", "157", "158"};
    /**
     * Dispercent holds the coupon percent returned by OfferActivity and is sent as "dispercent";
     * an empty string means no coupon applies.
     */
    String StrAcount, StrAmount, ProvCode, Stroperator, Status = "", Operator_id = "", Dispercent = "";
    TextView Errorprovider, Coupan, CStatus;
    RequestBody postBody;
    String Username, Password, URL, rNumber, rStatus, rUser_Txid, rAmount, mTXNId, Transaction_id;
    String status, status1, status2, Error_code, Messagetext;
    boolean connected;
    CheckInternetConnnection Connection;
    SessionManager manager;
    Float CAmount;
    Progressbar progress;
    ActivityHandler activityHandler;
    SpannableStringBuilder ssbuilder;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_waterbill);
        Title.setText("Pay Water bill");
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

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ArrGasprovider);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ServiceProvider.setAdapter(adapter);
        ServiceProvider.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores both the display name and the matching code on every selection; Recharge
                // compares Stroperator with "Select" to reject the placeholder.
                Stroperator = ServiceProvider.getSelectedItem().toString();
                ProvCode = ArrProviderCode[position];
                Errorprovider.setText("Water Provider");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier coupon first, so if OfferActivity comes back without data the
                // request carries no discount rather than a stale one.
                Dispercent = "";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                if (StrAmount.equals("")) {
                    Toast.makeText(WaterbillActivity.this, "Please Insert Amount", Toast.LENGTH_SHORT).show();
                } else {
                    Intent in = new Intent(WaterbillActivity.this, OfferActivity.class);
                    // OfferActivity receives the typed amount, and its result comes back to
                    // onActivityResult under request code 2.
                    in.putExtra("Amount", Amount.getText().toString());
                    startActivityForResult(in, 2);
                }

            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connected = Connection.Checkconnection();
                Random rand = new Random();
                // A fresh client transaction number on each tap, from 0 to 987653; it is sent as
                // "usertx" and later forwarded to WebContent as "utxn".
                mTXNId = String.valueOf(rand.nextInt(987654));
                StrAcount = Account.getText().toString();
                StrAmount = Amount.getText().toString();
                String wamount = manager.getWalletAmount(WaterbillActivity.this, "walletamount");
                Float balance = Float.valueOf(wamount);
                // Checks run in order: provider, account, amount, then connectivity. The first one
                // that fails shows its error and nothing is sent.
                if (Stroperator.equals("Select")) {
                    Errorprovider.setText("Select Water Provider");
                    Toast.makeText(WaterbillActivity.this, "Select Water Provider", Toast.LENGTH_SHORT).show();
                } else if (StrAcount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Account Number Required");
                    Account.setError(ssbuilder);
                    Account.requestFocus();
                } else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                } else if (connected) {
                    new WaterbillAsyn().execute();
                    // Disabling the button blocks a second submission while the task runs;
                    // onPostExecute re-enables it on every failure branch.
                    Recharge.setClickable(false);
                } else {
                    activityHandler.DismissDialog(WaterbillActivity.this, "No internet Connection");
                }
            }

        });
    }

    // Reads the server's status fields from the JSON reply
    public void parse(String result) {
        if (result != null) {
            // Cleared before parsing, so a reply that is not valid JSON, or lacks these keys,
            // leaves them empty and onPostExecute falls through to the generic server error
            // branch. Keys are read in order, and a missing key stops reading at that point.
            status2 = Error_code = "";
            try {
                JSONObject obj = new JSONObject(result);
                status2 = obj.getString("error");
                Error_code = obj.getString("error_code");
                Messagetext = obj.getString("Message");
                URL = obj.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the coupon screen. A null data Intent, for example after Back, leaves
        // Dispercent as the empty string that the coupon click set.
        if (requestCode == 2) {
            if (data != null) {
                CStatus.setVisibility(View.VISIBLE);
                Dispercent = data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }
    }

    /**
     * Runs the recharge call off the UI thread. The spinner shows in onPreExecute, doInBackground
     * posts the request and parses the reply into the activity's fields, and onPostExecute
     * branches on those fields on the UI thread.
     */
    private class WaterbillAsyn extends AsyncTask<String, Void, String> {
        /**
         * This status1 hides the activity field of the same name; "1" means an HTTP body was read,
         * not that the recharge succeeded.
         */
        private String ou_response, status1 = "0";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(WaterbillActivity.this, "Please wait....");
        }

        protected String doInBackground(String... params) {
            try {
                JSONObject reqParam = new JSONObject();
                reqParam.put("id", manager.getCustId(WaterbillActivity.this, "custid"));
                reqParam.put("imei", manager.getIMEI(WaterbillActivity.this, "imei"));
                reqParam.put("token", manager.getToken(WaterbillActivity.this, "token"));
                reqParam.put("contact", StrAcount);
                reqParam.put("operator_name", Stroperator);
                reqParam.put("cust_sponserid", manager.getSponsorid(WaterbillActivity.this, "sponsorid"));
                reqParam.put("operator", ProvCode);
                reqParam.put("amount", StrAmount);
                reqParam.put("usertx", mTXNId);
                reqParam.put("dispercent", Dispercent);
                postBody = RequestBody.create(JSON, reqParam.toString());
            } catch (JSONException e) {
            }

            // Connecting and writing give up after 10 seconds and reading after 20; a timeout
            // surfaces as IOException and makes the result "0".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/recharge.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                status1 = "1";
                response.body().close();
                // parse runs on this background thread before the return, so the fields are
                // already set when onPostExecute reads them.
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                status1 = "0";
            }
            return status1;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            try {
                // Success needs all three conditions: a body was received, error is "OK", and the
                // code is "200". The reply's id becomes the url extra for WebContent. A result of
                // "0" short-circuits every branch and lands on the generic error toast.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    Intent i = new Intent(WaterbillActivity.this, WebContent.class);
                    i.putExtra("url", URL);
                    i.putExtra("amount", StrAmount);
                    i.putExtra("utxn", mTXNId);
                    startActivityForResult(i, 3);
                    // Closes this form so that Back from the payment page does not return to it.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))) {
                    Recharge.setClickable(true);
                    Toast.makeText(WaterbillActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")) {
                    Recharge.setClickable(true);
                      Toast.makeText(WaterbillActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                     finish();
                } else {
                    Recharge.setClickable(true);
                    Toast.makeText(WaterbillActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }

}
