/*
 * Collects a ten-digit mobile number, an amount and an operator for a top-up, with an optional
 * discount percentage picked on an offer screen, and posts them as JSON to a remote recharge
 * endpoint. The Recharge click handler validates the inputs on the UI thread, copies them into
 * activity fields, and starts MTNLRechargeAsyn. That task's background step builds the request
 * from those fields and from session values, then hands the reply to parse. parse fills status2,
 * Error_code, Messagetext and URL, which onPostExecute reads to pick one of four outcomes. These
 * shared fields are the only link between the handlers, the task and parse, so they must be set
 * before the task starts.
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
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MTNLMubaiActivity extends BaseActivity {
    SpannableStringBuilder ssbuilder;
    EditText password,Mobile,Amount;
    EditText username;
    String status,status1,status2;
    String Messagetext,Error_code;
    String  OpCode,StrAmount,StrContact,Stroperator;
    String rNumber,rAmount,rStatus,rUser_Txid,rTxid,mTXNId,Transaction_id;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    Spinner Operator,Circle;
    SessionManager manager;
    Button Recharge;
    String Username, Password;
    Progressbar progress;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    boolean connected;
    TextView Errorop,Coupan,CStatus,Errorcir;
    /**
     * ArrOperator and ArrOperatorCode are parallel arrays, and the spinner position indexes both:
     * position 1 yields the label MTNL Mumbai and the code 67. Any new entry must go into both
     * arrays at the same index.
     */
    String[] ArrOperator = {"Select", "MTNL Mumbai","MTNL Mumbai Special"};
    String[] ArrOperatorCode = {"0","67","68"};
    /**
     * Holds the id value from the server reply, which becomes WebContent's url extra on success.
     */
    String URL;
    Float CAmount;
    String Status="";
    /**
     * Discount percentage sent as dispercent. It stays empty until a coupon result arrives and is
     * cleared again each time the coupon view is tapped.
     */
    String Dispercent="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_mtnlmubai);
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress  =  Progressbar.getInstance();
        Operator=findViewById(R.id.operator);
        Mobile=findViewById(R.id.contact);
        Amount=findViewById(R.id.amount);
        Recharge=findViewById(R.id.recharge);
        Errorop=findViewById(R.id.textoperator);
        CStatus=findViewById(R.id.status);
        Coupan=findViewById(R.id.coupan);
        Title.setText("Recharge MTNL mumbai");


        // The adapter shows the labels only; index 0, Select, is the placeholder that the recharge
        // check rejects.
        ArrayAdapter adapter = new ArrayAdapter(this,  android.R.layout.simple_spinner_item, ArrOperator);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Operator.setAdapter(adapter);
        Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The background task reads both values later, so they reflect the item selected
                // when Recharge was tapped.
                Stroperator = Operator.getSelectedItem().toString();
                OpCode=ArrOperatorCode[position];
                Errorop.setText("Operator");


            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the percentage and hiding the status first means that an offer screen
                // closed without data leaves no earlier discount in place.
                Dispercent="";
                CStatus.setVisibility(View.GONE);
                StrAmount=Amount.getText().toString();
                if(StrAmount.equals(""))
                {
                    Toast.makeText(MTNLMubaiActivity.this,"Please Insert Amount",Toast.LENGTH_SHORT).show();
                }
                else{
                    Intent intent=new Intent(MTNLMubaiActivity.this, OfferActivity.class);
                    intent.putExtra("Amount", Amount.getText().toString());
                    // onActivityResult matches request code 2 to read the chosen percent.
                    startActivityForResult(intent, 2);
                }



            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                connected = Connection.Checkconnection();
                // A new user transaction id is drawn on every tap, even when validation then
                // fails. nextInt(987654) gives 0 to 987653, so the id has at most six digits, for
                // example 42 or 987653.
                Random rand = new Random();
                /*Random object to generate Random Number*/
                mTXNId = String.valueOf(rand.nextInt(987654));
                // The inputs are copied into fields because the background task reads these
                // fields, not the views.
                StrContact=Mobile.getText().toString();
                StrAmount=Amount.getText().toString();
                Float.valueOf(manager.getWalletAmount(MTNLMubaiActivity.this,"walletamount"));

                // The checks run in order and stop at the first failure: empty number, length
                // other than 10, empty amount, then the Select placeholder. The length check
                // counts characters only, so 9876543210 passes and 98765 fails. Only when every
                // check passes does connectivity decide between sending and the no-connection
                // dialog.
                if(StrContact.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                }
                else if(StrContact.length()!=10){
                    ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                }
                else if(StrAmount.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                }
                else if(Stroperator.equals("Select")){
                    Errorop.setText("Select Operator");
                    Toast.makeText(MTNLMubaiActivity.this,"Select Operator",Toast.LENGTH_SHORT).show();
                }

                else if(connected==true){
                    new MTNLRechargeAsyn().execute();
                    // Disabling the button blocks a second request while this one runs; every
                    // non-success branch of onPostExecute turns it back on.
                    Recharge.setClickable(false);
                }
                else {
                    activityHandler.DismissDialog(MTNLMubaiActivity.this, "No internet Connection");
                }
            }

        });


    }

    /**
     * Reads the reply keys error, error_code, Message and id into fields for onPostExecute.
     * status2 and Error_code are reset to empty first, so a body that is not JSON or lacks error
     * leaves them empty and sends the outcome to the generic server error branch. getString throws
     * at the first missing key, so any key after it is not read.
     */
    public void parse(String response)
    {

        if(response!=null){
            status2 = Error_code = "";
            try {
                JSONObject json = new JSONObject(response);
                status2 = json.getString("error");
                Error_code= json.getString("error_code");
                Messagetext=json.getString("Message");
                URL=json.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs one recharge call. The progress bar opens on the UI thread, the HTTP post runs on a
     * worker thread, and the outcome is shown back on the UI thread. The task returns 1 when a
     * reply body was read and 0 on an I/O failure.
     */
    private class MTNLRechargeAsyn extends AsyncTask<String, Void, String> {
        private String ou_response;
        /**
         * This copy shadows the activity's own status1, and only this copy is returned to
         * onPostExecute.
         */
        private String status1="0";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(MTNLMubaiActivity.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject requestObj = new JSONObject();
                // Session values identify the customer and device; the remaining keys come from
                // what the click handler stored.
                requestObj.put("id", manager.getCustId(MTNLMubaiActivity.this,"custid"));
                requestObj.put("imei", manager.getIMEI(MTNLMubaiActivity.this,"imei"));
                requestObj.put("token", manager.getToken(MTNLMubaiActivity.this,"token"));
                requestObj.put("contact", StrContact);
                requestObj.put("operator_name", Stroperator);
                requestObj.put("cust_sponserid", manager.getSponsorid(MTNLMubaiActivity.this,"sponsorid"));
                requestObj.put("operator", OpCode);
                requestObj.put("amount", StrAmount);
                requestObj.put("usertx", mTXNId);
                requestObj.put("dispercent", Dispercent);
                postBody = RequestBody.create(JSON, requestObj.toString());
            } catch (JSONException e) {
            }

            // Each call builds its own client with 10-second connect and write limits and a
            // 20-second read limit. A timeout surfaces as an IOException and yields 0.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://recharge-api.example/apisevices1/recharge.php")
                    .post(postBody)
                    .build();


            try {
                // execute blocks, which is allowed because doInBackground runs off the UI thread.
                // OkHttp does not throw on non-2xx HTTP codes, so any readable body counts as 1
                // and parse decides the outcome.
                okhttp3.Response response = client.newCall(request).execute();
                ou_response=response.body().string().trim();
                status1="1";

                response.body().close();
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                status1="0";
            }
            return status1;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            try{

                // Success needs all three conditions: a body was read, error equals OK, and
                // error_code equals 200, compared case-insensitively. The server id then opens in
                // WebContent together with the amount and transaction id, and this screen closes.
                if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {

                    Intent intent=new Intent(MTNLMubaiActivity.this, WebContent.class);
                    intent.putExtra("url",URL);
                    intent.putExtra("amount",StrAmount);
                    intent.putExtra("utxn",mTXNId);
                    startActivityForResult(intent, 3);
                    MTNLMubaiActivity.this.finish();
                    MTNLMubaiActivity.this.finish();
                    MTNLMubaiActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                }
                else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") &&
                        (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))){
                    // FAIL with code 101, 105 or 106 shows the server's message and leaves the
                    // user on this screen to try again.
                    Recharge.setClickable(true);
                    Toast.makeText(MTNLMubaiActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                }
                else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") &&
                        (Error_code.equalsIgnoreCase("107"))){
                    // FAIL with code 107 shows the server's message and then closes the screen
                    // instead of allowing a retry.
                    Recharge.setClickable(true);
                    Toast.makeText(MTNLMubaiActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    MTNLMubaiActivity.this.finish();

                }

                else{
                    // Reached on an I/O failure (result 0), on any other combination of error and
                    // code, or when parse left the fields empty.
                    Recharge.setClickable(true);
                    Toast.makeText(MTNLMubaiActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }

            }

            catch(Exception e){
                e.printStackTrace();
            }
            progress.dismiss();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the offer screen's result (code 2) that carries data is handled. The chosen percent
        // is stored for the next recharge request and the coupon status line is shown.
        if (requestCode == 2 && data != null) {
            CStatus.setVisibility(View.VISIBLE);
            Dispercent=data.getStringExtra("percent");
            CStatus.setText("Coupon Apply");

        }
    }


}
