/*
 * Collects a mobile number, amount and data-card operator, plus an optional discount percent
 * returned by the offer screen, then posts a JSON recharge request on a background task and opens
 * WebContent with the returned id on success. The activity fields are shared state between the
 * steps. The click handlers fill StrContact, StrAmount, Stroperator, OpCode, mTXNId and Dispercent
 * before the task runs, and the background step reads them to build the body. parse() writes
 * status2, Error_code, Messagetext and URL from the reply, and onPostExecute reads them to choose
 * the outcome.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCardRechargeActivity extends BaseActivity {

    EditText Mobile, Amount;
    Button Recharge;
    TextView Coupan, CStatus, Errorop;
    RequestBody postBody;
    /**
     * Dispercent starts empty, so a recharge without a coupon sends an empty "dispercent" value.
     */
    String StrContact, StrAmount, Stroperator, OpCode, Error_code, Dispercent = "", status, status1, status2, Messagetext,Transaction_id;
    /**
     * ArrOperator and ArrOperatorCode are parallel arrays indexed by the spinner position, so
     * position 2, "VODAFONE 3G", maps to code "41". Adding an operator needs an entry at the same
     * index in both arrays.
     */
    String[] ArrOperator = {"Select", "MTS MBLAZE", "VODAFONE 3G", "TATA PHOTON Whiz", "MTS MBROWSE", "AIRCEL POCKET INTERNET", "BSNL", "MTNL DELHI",
            "MTNL MUMBAI", "RELIANCE NETCONNECT", "RELIANCE NETCONNECT 3G", "RELIANCE NETCONNECT+", "TATA PHOTON+"};
    /**
     * Code "0" pairs with the "Select" placeholder, which the recharge click rejects before any
     * request is sent.
     */
    String[] ArrOperatorCode = {"0", "40", "41", "42", "71", "72", "73", "74", "75", "76", "77", "78", "79"};
    Spinner Circle, Operator;
    String Username, URL,Password,mTXNId ,Status = "FAILURE",integer = "^[0-9]*$" ;
    SessionManager manager;
    Progressbar progress;
    CheckInternetConnnection Connection;
    ActivityHandler  activityHandler;
    Float CAmount;
    String rUser_Txid,rNumber,rStatus,rAmount;
    String formattedDate;

    boolean connected;
    SpannableStringBuilder ssbuilder;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        addContentView(R.layout.activity_data_card_recharge);

        Coupan = findViewById(R.id.coupan);


        Title.setText("Recharge Data card");

        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        Operator = findViewById(R.id.operator);
        Mobile = findViewById(R.id.contact);
        Amount = findViewById(R.id.amount);
        Recharge = findViewById(R.id.recharge);
        Errorop = findViewById(R.id.textoperator);
        CStatus = findViewById(R.id.status);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formattedDate = df.format(c.getTime());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ArrOperator);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Operator.setAdapter(adapter);
        // A Spinner reports its initial selection too, so Stroperator becomes "Select" and OpCode
        // "0" once the layout is shown, before any user choice.
        Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Stroperator = Operator.getSelectedItem().toString();
                OpCode = ArrOperatorCode[position];
                // Resets the label that the recharge click sets to "Select Operator" when no
                // operator is chosen.
                Errorop.setText("Operator");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier coupon before opening the offer screen, so a previous percent
                // is not reused if that screen returns without data.
                Dispercent = "";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                if (StrAmount.equals("")) {
                    Toast.makeText(DataCardRechargeActivity.this, "Please Insert Amount", Toast.LENGTH_SHORT).show();
                } else {
                    Intent j = new Intent(DataCardRechargeActivity.this, OfferActivity.class);
                    j.putExtra("Amount", Amount.getText().toString());
                    // Request code 2 is the only code onActivityResult acts on.
                    startActivityForResult(j, 2);
                }

            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connected = Connection.Checkconnection();  //here we check internet connection

                Random random = new Random();
                // A fresh transaction id from 0 to 987653 is drawn on every tap, even when
                // validation then fails. It is sent as "usertx" and passed to WebContent.
                mTXNId = String.valueOf(random.nextInt(987654));


                StrContact = Mobile.getText().toString();
                StrAmount = Amount.getText().toString();


                //here all field are check one by one either empty or not. if requared field is empty the this error massage is show who field are empty






            String Amountavl = manager.getWalletAmount(DataCardRechargeActivity.this, "walletamount");
            Float Amountavlafter = Float.valueOf(Amountavl);




                // Checks run in order and only the first failing field is flagged. For example,
                // "987654321" fails the 10-character check before the amount is looked at. The
                // length check counts characters and does not check that they are digits.
                if (StrContact.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                } else if (StrContact.length() != 10) {
                    ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                }


                else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                } else if (Stroperator.equals("Select")) {
                    Errorop.setText("Select Operator");
                    Toast.makeText(DataCardRechargeActivity.this, "Select Operator", Toast.LENGTH_SHORT).show();
                } else {

                    if (connected) {
                        new DataCardRechargeAsyn().execute();
                        // Disabling the button while the task runs stops a second tap from sending
                        // a duplicate recharge. The failure branches in onPostExecute make it
                        // clickable again.
                        Recharge.setClickable(false);

                    } else {
                        Toast.makeText(DataCardRechargeActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Reads the reply into the fields that onPostExecute tests. status2 and Error_code are reset
     * to empty first, so a non-JSON reply leads to the generic error branch. getString throws on a
     * missing key, so fields read before that key keep their new values and later ones keep their
     * old values. A null reply leaves every field unchanged.
     */
    public void parse(String response) {
        if (response != null) {
            status2 = Error_code = "";
            try {
                JSONObject jsonObj = new JSONObject(response);
                status2 = jsonObj.getString("error");
                Error_code = jsonObj.getString("error_code");

                Messagetext = jsonObj.getString("Message");
                URL = jsonObj.getString("id");


            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent means the offer screen closed without picking an offer, and Dispercent
        // stays empty as the coupon click left it.
        if (requestCode == 2)
            if (data == null) {
                return;
            } else {
                CStatus.setVisibility(View.VISIBLE);
                // The chosen percent is stored and sent as "dispercent" on the next recharge.
                Dispercent = data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
    }


    private class DataCardRechargeAsyn extends AsyncTask<String, Void, String> {
        /**
         * ou_response holds the trimmed raw reply. status1 is "1" only when the HTTP call
         * completed, and "0" after an IOException.
         */
        private String ou_response, status1 = "0";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(DataCardRechargeActivity.this, "Please wait....");

        }

        @Override
        protected String doInBackground(String... f_url) {

            try {
                JSONObject json = new JSONObject();
                // Customer id, IMEI, token and sponsor id come from the stored session. The rest
                // comes from the form fields captured at click time.
                json.put("id", manager.getCustId(DataCardRechargeActivity.this, "custid"));
                json.put("imei", manager.getIMEI(DataCardRechargeActivity.this, "imei"));
                json.put("token", manager.getToken(DataCardRechargeActivity.this, "token"));
                json.put("contact", StrContact);
                json.put("operator_name", Stroperator);
                json.put("cust_sponserid", manager.getSponsorid(DataCardRechargeActivity.this, "sponsorid"));
                json.put("operator", OpCode);
                json.put("amount", StrAmount);
                json.put("usertx", mTXNId);
                json.put("dispercent", Dispercent);

                postBody = RequestBody.create(JSON, json.toString());

            } catch (JSONException e) {
            }

            // A new client is built for each run, with 10-second connect and write timeouts and a
            // 20-second read timeout. A timeout surfaces as an IOException, so status1 becomes
            // "0".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.rechargehub.example/apisevices1/recharge.php").post(postBody).build();



            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                // Any completed response counts as "1" whatever its HTTP status, and the JSON
                // fields then decide the outcome.
                status1 = "1";
                response.body().close();
                parse(ou_response);
            } catch (IOException e1) {
                e1.printStackTrace();
                status1 = "0";
            }
            return status1;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();

            try {
                // Success needs all three values: transport "1", error "OK" and error_code "200".
                // The server's "id" becomes the URL loaded by WebContent. This activity then
                // finishes, and its onActivityResult only handles request code 2.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    Intent i = new Intent(DataCardRechargeActivity.this, WebContent.class);
                    i.putExtra("url", URL);
                    i.putExtra("amount", StrAmount);
                    i.putExtra("utxn", mTXNId);
                    startActivityForResult(i, 3);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && ((Error_code.equalsIgnoreCase("101")) || (Error_code.equalsIgnoreCase("105")) || (Error_code.equalsIgnoreCase("106")))) {
                    Recharge.setClickable(true);
                    Toast.makeText(DataCardRechargeActivity.this, Messagetext, Toast.LENGTH_LONG).show();

                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")) {
                    Recharge.setClickable(true);
                    Toast.makeText(DataCardRechargeActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    finish();

                } else {
                    Recharge.setClickable(true);
                    Toast.makeText(DataCardRechargeActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }
}
