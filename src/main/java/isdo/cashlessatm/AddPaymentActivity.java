/*
 * Tops up the wallet in three steps. A click validates the amount and the connection, then starts
 * AddMoneyAsyn, which posts the customer id, IMEI, token, amount and a random transaction number
 * as JSON. An OK/200 reply opens WebContent with the reply's id as its url. When WebContent
 * returns, a success result runs WalletAmountAsyn to fetch and store the new wallet amount before
 * finishing; any other result finishes at once.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/** Adds money to the main wallet: an order at Content.RequestURl, then the payment page (WebContent), then the new amount. */
public class AddPaymentActivity extends BaseActivity {
    /**
     * Content type for the JSON bodies sent by post().
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    EditText Amount;
    Button Addmoney;
    /**
     * Set on each click and read later by the tasks; the button stays unclickable while a request
     * runs, so a second click can't overwrite them mid-request.
     */
    String StrAmount, mTXNId;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    Progressbar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_add_payment);
        Title.setText("Add money");
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        Amount = findViewById(R.id.amount);
        Addmoney = findViewById(R.id.addmoney);
        Addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StrAmount = Amount.getText().toString();
                // A number from 0 to 987653, drawn on every click, including clicks that then fail
                // validation.
                mTXNId = String.valueOf(new Random().nextInt(987654));
                // Only an empty field is rejected; any other text is sent as typed.
                if (StrAmount.equals("")) {
                    Amount.setError(activityHandler.SetEmptymessage("Amount Required"));
                    Amount.requestFocus();
                } else if (Connection.Checkconnection()) {
                    // Clicks stay off until onPostExecute turns them back on.
                    Addmoney.setClickable(false);
                    new AddMoneyAsyn().execute();
                } else {
                    Toast.makeText(AddPaymentActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class AddMoneyAsyn extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(AddPaymentActivity.this, "Please wait....");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", manager.getCustId(AddPaymentActivity.this, "custid"));
                obj.put("imei", manager.getIMEI(AddPaymentActivity.this, "imei"));
                obj.put("token", manager.getToken(AddPaymentActivity.this, "token"));
                obj.put("amount", StrAmount);
                obj.put("usertx", mTXNId);
                // Any exception, whether from JSON, the network or an unparsable reply, returns
                // null, which onPostExecute reports as "Server Error".
                return post(Content.RequestURl, obj);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progress.dismiss();
            Addmoney.setClickable(true);
            // Success needs both error "OK" (in any case) and error_code "200"; optString gives an
            // empty string for a missing key, so a partial reply counts as failure.
            if (result != null && result.optString("error").equalsIgnoreCase("OK") && result.optString("error_code").equals("200")) {
                Intent intent = new Intent(AddPaymentActivity.this, WebContent.class);
                // The reply's id is passed to WebContent as its url extra.
                intent.putExtra("url", result.optString("id"));
                intent.putExtra("amount", StrAmount);
                intent.putExtra("utxn", mTXNId);
                // The result comes back as request code 1, but onActivityResult checks only the
                // Result extra.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // A non-null failure reply shows its Message, which may be empty.
                Toast.makeText(AddPaymentActivity.this, result != null ? result.optString("Message") : "Server Error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Blocks until the reply arrives, so it is only called from doInBackground; each call builds a
     * new client with a 10 s connect timeout and a 20 s read timeout. The body is trimmed so that
     * surrounding whitespace doesn't break JSONObject parsing.
     */
    private static JSONObject post(String url, JSONObject obj) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, obj.toString())).build();
        return new JSONObject(client.newCall(request).execute().body().string().trim());
    }

    /** The payment page's answer: after a top-up the screens' stored wallet amount is fetched anew, as the dashboard does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the page finishes without setting a result, for example on back, and
        // that case also takes the finish branch.
        if (data != null && "success".equals(data.getStringExtra("Result"))) {
            new WalletAmountAsyn().execute();
        } else {
            finish();
        }
    }

    private class WalletAmountAsyn extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Only the customer id is sent.
                return post(Content.GetwalletamoutURL, new JSONObject().put("id", manager.getCustId(AddPaymentActivity.this, "custid")));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // On any failure the stored amount stays as it was, and the screen finishes either
            // way.
            if (result != null && result.optString("error_code").equals("200")) {
                manager.setWalletAmount(AddPaymentActivity.this, "walletamount", result.optString("wallet"));
            }
            finish();
        }
    }
}
