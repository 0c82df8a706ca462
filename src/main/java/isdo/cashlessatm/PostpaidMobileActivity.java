/*
 * Collects a mobile number, amount and operator for a postpaid recharge, checks them and posts the
 * order as JSON to a recharge endpoint. The operator spinner sets Stroperator and OpCode from two
 * parallel arrays. The coupon link opens OfferActivity, whose result sets the discount percent
 * sent with the order. A Recharge click checks the inputs in order, makes a random transaction id
 * and starts PostMobileRechargeAsyn, and the button stays disabled until a reply is handled. parse
 * stores the reply's error, error_code, Message and id fields. onPostExecute then opens WebContent
 * with the returned URL on success, or shows a message.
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

public class PostpaidMobileActivity extends BaseActivity {

    Float CAmount;
    SessionManager manager;
    Spinner Operator, Circle;
    /**
     * ArrOperatorCode is indexed by the same spinner position as ArrOperator, so the two arrays
     * must keep the same length and order. Position 0, "Select", maps to "0"; choosing "IDEA
     * POSTPAID" at position 3 gives OpCode "46".
     */
    String [] ArrOperator = {"Select","AIRTEL POSTPAID","BSNL POSTPAID","IDEA POSTPAID","VODAFONE POSTPAID ","RELIANCE CDMA POSTPAID","RELIANCE GSM POSTPAID","TATA INDICOM POSTPAID ","MTNL","MTNL VALIDITY","LOOP POSTPAID","LOOP MOBILE","TATA DOCOMO CDMA","MATRIX POSTCARD"};
    String [] ArrOperatorCode = {"0","45","44","46","47","48","49","50","51","52","53","115","116","129"};
    String status, Stroperator,Circlecode,OpCode,Error_code,Messagetext,URL;
    Button Recharge;
    EditText Mobile, Amount;
    TextView Errorop,Errorcir,CStatus,Coupan;
    String status1,status2,mTXNId;
    ActivityHandler activityHandler;
    String StrContact,StrAmount,Status = "FAILURE",StrCircle,Transaction_id,formattedDate,Password,Username;
    Progressbar progress;
    CheckInternetConnnection Connection;
    boolean connected;
    String integer = "^[0-9]*$";
    /**
     * An empty Dispercent means no coupon. The coupon link resets it, and onActivityResult sets it
     * from OfferActivity's "percent" extra.
     */
    String Dispercent = "";
    /**
     * Content type for the JSON request body built in doInBackground.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    String rUser_Txid,rAmount,rStatus,rNumber;
    SpannableStringBuilder ssbuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_postpaid_mobile);
        this.Title.setText("Recharge postpaid mobile");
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
        Coupan = findViewById(R.id.coupan);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formattedDate = df.format(c.getTime());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ArrOperator);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        Operator.setAdapter(adapter);
        // Android also calls this for the spinner's initial selection, so Stroperator starts as
        // "Select" before the user picks anything.
        Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Stroperator = Operator.getSelectedItem().toString();
                OpCode = ArrOperatorCode[position];
                // Picking any entry puts the label back to "Operator" after an earlier "Select
                // Operator" warning.
                Errorop.setText("Operator");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Coupan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap clears any coupon already applied and hides its status. A discount
                // comes back only if OfferActivity returns data.
                Dispercent = "";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                if(StrAmount.equals("")){
                    Toast.makeText(PostpaidMobileActivity.this,"Please Insert Amount",Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(PostpaidMobileActivity.this, OfferActivity.class);
                    intent.putExtra("Amount", Amount.getText().toString());
                    // Request code 2 is the one onActivityResult checks to apply the coupon.
                    startActivityForResult(intent, 2);
                }


            }
        });


        Recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                connected = Connection.Checkconnection();

                Random rand = new Random();

                // nextInt(987654) gives 0 to 987653, so the id has at most six digits. It is sent
                // as usertx and passed to WebContent as utxn.
                mTXNId = String.valueOf(rand.nextInt(987654));

                StrContact = Mobile.getText().toString();

                StrAmount = Amount.getText().toString();

                Float.valueOf(manager.getWalletAmount(PostpaidMobileActivity.this, "walletamount"));


                // The checks run in this order: empty number, length not exactly 10 characters,
                // empty amount, no operator chosen, then connectivity. Only the first failure is
                // reported.
                if (StrContact.equals("")) {


                    ssbuilder = activityHandler.SetEmptymessage("Mobile Number Required");

                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();

                } else if (StrContact.length() != 10) {

                    ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();

                } else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();


                } else if (Stroperator.equals("Select")) {

                    Errorop.setText("Select Operator");
                    Toast.makeText(PostpaidMobileActivity.this, "Select Operator" , Toast.LENGTH_SHORT).show();




                }   else if (connected == true) {
                    new PostMobileRechargeAsyn().execute();
                    // Turning off clicks after the task starts stops a second tap from sending
                    // another order. onPostExecute turns them back on in every branch except
                    // success.
                    Recharge.setClickable(false);

                } else {
                    Toast.makeText(PostpaidMobileActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    //Post Mobile Recharge
    private class PostMobileRechargeAsyn extends AsyncTask<String, Void, String> {

        private String ou_response;
        /**
         * This status1 hides the activity field of the same name. "1" means a body was read and
         * "0" means the request threw an IOException.
         */
        private String status1 = "0";

        @Override
        protected void onPreExecute() {

            progress.ShowProgressbar(PostpaidMobileActivity.this,"Please wait....");

        }

        @Override
        protected String doInBackground(String... params) {


            try {

                // The order carries session credentials (id, imei, token, sponsor id) together
                // with the form values, the numeric operator code and the coupon percent.
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id", manager.getCustId(PostpaidMobileActivity.this,"custid"));
                jsonObject.put("imei", manager.getIMEI(PostpaidMobileActivity.this,"imei"));
                jsonObject.put("token", manager.getToken(PostpaidMobileActivity.this,"token"));
                jsonObject.put("contact", StrContact);
                jsonObject.put("operator_name",Stroperator);
                jsonObject.put("cust_sponserid", manager.getSponsorid(PostpaidMobileActivity.this,"sponsorid"));
                jsonObject.put("operator", OpCode);
                jsonObject.put("amount", StrAmount);



                jsonObject.put("usertx", mTXNId);
                jsonObject.put("dispercent", Dispercent);

                postBody = RequestBody.create(JSON, jsonObject.toString());
            } catch (JSONException e) {

            }

            // Connect and write time out after 10 seconds and read after 20. A timeout raises an
            // IOException and so returns "0".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/recharge.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();

                status1 = "1";
                response.body().close();
                // parse runs before returning, so the reply fields are set when onPostExecute
                // reads them.
                parse(ou_response);

            } catch (IOException e) {

                e.printStackTrace();
                status1 = "0";
            }
            return status1;
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            try {
                // Success needs all three: a body was read, error is "OK" and error_code is "200".
                // parse sets status2 and Error_code to empty strings before reading, so they are
                // not null once a body was read; when s is "0" the first check stops the rest.
                if (s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    Intent intent = new Intent(PostpaidMobileActivity.this, WebContent.class);
                    intent.putExtra("url",URL);
                    intent.putExtra("amount", StrAmount);
                    intent.putExtra("utxn", mTXNId);
                    startActivityForResult(intent, 3);
                    finish();
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if (s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))){

                    Recharge.setClickable(true);
                    Toast.makeText(PostpaidMobileActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                }  else if (s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")){
                    Recharge.setClickable(true);
                    Toast.makeText(PostpaidMobileActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    finish();
                }  else {
                    Recharge.setClickable(true);
                    Toast.makeText(PostpaidMobileActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // Any runtime error raised in the branches is only printed; the dialog is still
                // closed below.
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }

    /**
     * Fields are read in the order error, error_code, Message, id, and getString throws at the
     * first missing key. Example: a reply with error and error_code but no Message sets status2
     * and Error_code, while Messagetext and URL keep their values from an earlier call, since only
     * the first two are reset.
     */
    public void parse(String our_response) {
        if (our_response != null) {
            status2 = Error_code = "";
            try {
                JSONObject jsonObject = new JSONObject(our_response);


                status2 = jsonObject.getString("error");

                Error_code = jsonObject.getString("error_code");

                Messagetext = jsonObject.getString("Message");

                URL = jsonObject.getString("id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the coupon request (code 2) is handled, and resultCode is not checked. Any returned
        // data applies its "percent" extra and shows "Coupon Apply".
        if (requestCode == 2) {
            if (data != null) {
                CStatus.setVisibility(View.VISIBLE);

                Dispercent = data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }
    }
}
