/*
 * Collects a broadband bill payment (contact number, operator, amount and an optional coupon
 * percentage), checks the amount against the stored wallet balance, and posts it as JSON to a
 * recharge endpoint from a background task. The Recharge handler fills shared fields that
 * BroadbandRechargeAsyn reads off the UI thread. parse then writes the reply fields that
 * onPostExecute uses to choose between opening WebContent, showing the server message, or showing
 * a generic error. The coupon percentage comes back from OfferActivity through onActivityResult,
 * so it must arrive before Recharge is pressed for the discount to be sent.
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

public class BroadbandActivity extends BaseActivity {
    /**
     * Parallel to ArrOperatorCode by index: position 1 shows the first broadband label and sends
     * code "55", while index 0 is a placeholder that validation rejects.
     */
    String[] ArrOperator = {"Select","AIRTEL BROADBAND","ACT BROADBAND "};
    String[] ArrOperatorCode = {"0", "55","134"};
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    Spinner Operator,Circle;
    EditText Mobile,Amount;
    Button Recharge;
    String status, formattedDate;
    String Transaction_id;
    CheckInternetConnnection Connection;
    boolean connected;
    Progressbar progress;
    ActivityHandler activityHandler;
    SessionManager manager;
    /**
     * These are filled on the UI thread in the Recharge handler and read in doInBackground, so
     * they must be set before execute() is called.
     */
    String StrAmount, StrContact, rNumber, rStatus, rAmount, Stroperator, rUser_Txid;
    RequestBody postBody;
    String OpCode;
    Float CAmount;
    String Username;
    String Password;
    /**
     * status2, Error_code, Messagetext and URL are written by parse from the server reply and read
     * in onPostExecute.
     */
    String status2;
    String Error_code;
    String Messagetext;
    String URL;

    TextView Errorop,Errorcir,Coupan,CStatus;
    String Status="FAILURE";
    SpannableStringBuilder ssbuilder;
    String status1,mTXNId;
    String Operator_id="";
    String integer="^[0-9]*$";
    /**
     * Sent as "dispercent". An empty string means no coupon, and it is cleared each time the
     * coupon screen is opened.
     */
    String Dispercent="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_broadband);
        Title.setText("Paid Broadband bill");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        Operator = findViewById(R.id.operator);
        Mobile = findViewById(R.id.contact);
        Amount = findViewById(R.id.amount);
        Recharge = findViewById(R.id.recharge);
        Errorop=findViewById(R.id.textoperator);

        CStatus=findViewById(R.id.status);
        Coupan=findViewById(R.id.coupan);
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,ArrOperator);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Operator.setAdapter(adapter);
        Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Stroperator = Operator.getSelectedItem().toString();
                // The same position indexes both arrays, so they must keep the same length and
                // order.
                OpCode = ArrOperatorCode[position];
                Errorop.setText("Operator");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means that backing out of the offer screen leaves no discount
                // from an earlier coupon.
                Dispercent="";
                CStatus.setVisibility(View.GONE);
                StrAmount=Amount.getText().toString();
                if(StrAmount.equals("")){
                    Toast.makeText(BroadbandActivity.this,"Please Insert Amount",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(BroadbandActivity.this, OfferActivity.class);
                    intent.putExtra("Amount", Amount.getText().toString());
                    // Request code 2 is the one matched in onActivityResult to pick up the coupon
                    // percentage.
                    startActivityForResult(intent, 2);
                }
            }
        });
        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connected = Connection.Checkconnection();
                Random rnd = new Random();
                // nextInt(987654) gives a value from 0 to 987653. It is sent as "usertx" and later
                // passed on as "utxn".
                mTXNId = String.valueOf(rnd.nextInt(987654));
                StrContact = Mobile.getText().toString();
                StrAmount = Amount.getText().toString();
                Float walletamount=Float.valueOf(manager.getWalletAmount(BroadbandActivity.this,"walletamount"));
                // Checks run in order (contact present, contact exactly 10 characters, amount
                // present, operator chosen), and the first failure stops the handler.
                if (StrContact.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                    return;
                }
                if (StrContact.length()!=10){
                    ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                    return;
                }
                if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                    return;
                }
                // Relies on onItemSelected having stored the spinner label, which is "Select" at
                // index 0.
                if (Stroperator.equals("Select")){
                    Errorop.setText("Select Operator");
                    Toast.makeText(BroadbandActivity.this,"Select Operator", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!StrAmount.equals("")) {
                    CAmount = Float.valueOf(StrAmount);
                    // Example: a wallet of 100.0 and an amount of "250" give 100 < 250, so the
                    // payment screen opens and nothing is sent.
                    if(walletamount<CAmount){
                        Toast.makeText(getApplication(), "Insufficient Balance in Wallet ", Toast.LENGTH_LONG).show();
                        Intent intent=new Intent(BroadbandActivity.this, AddPaymentActivity.class);
                        startActivity(intent);
                    }
                    else if (connected) {
                        new BroadbandRechargeAsyn().execute();
                        // Blocks repeat taps while the request runs. Each failure branch in
                        // onPostExecute makes it clickable again.
                        Recharge.setClickable(false);
                    }else{
                        Toast.makeText(BroadbandActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private class BroadbandRechargeAsyn extends AsyncTask<String, Void, String> {
        private String ou_response;
        /**
         * "1" means a reply body was read, and "0" means the call threw IOException.
         */
        private String status = "0";
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(BroadbandActivity.this, "Please wait....");
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", manager.getCustId(BroadbandActivity.this, "custid"));
                obj.put("imei", manager.getIMEI(BroadbandActivity.this,"imei"));
                obj.put("token",manager.getToken(BroadbandActivity.this,"token"));
                obj.put("contact", StrContact);
                obj.put("operator_name", Stroperator);
                obj.put("cust_sponserid",manager.getSponsorid(BroadbandActivity.this,"sponsorid"));
                obj.put("operator", OpCode);
                obj.put("amount", StrAmount);
                obj.put("usertx", mTXNId);
                obj.put("dispercent",Dispercent);
                postBody = RequestBody.create(JSON, obj.toString());
            }
            catch (JSONException e) {}
            // Timeouts are 10 s to connect, 10 s to write and 20 s to read. A timeout surfaces as
            // IOException, so the task returns "0".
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
                ou_response=response.body().string().trim();
                status="1";
                response.body().close();
                // parse runs on the background thread here, so its fields are set before
                // onPostExecute reads them.
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                status="0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result){
            progress.dismiss();
            try{
                // Success needs all three: a body was read, "error" is "OK" and "error_code" is
                // "200". The reply's "id" value is handed to WebContent as "url", together with
                // the amount and transaction id.
                if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")){
                    Intent intent=new Intent(BroadbandActivity.this,WebContent.class);
                    intent.putExtra("url",URL);
                    intent.putExtra("amount",StrAmount);
                    intent.putExtra("utxn",mTXNId);
                    startActivityForResult(intent,3);
                    finish();
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101")||Error_code.equalsIgnoreCase("105")||Error_code.equalsIgnoreCase("106")) ){
                    Recharge.setClickable(true);
                    Toast.makeText(BroadbandActivity.this,Messagetext,Toast.LENGTH_LONG).show();
                }
                else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107") ){
                    Recharge.setClickable(true);
                    Toast.makeText(BroadbandActivity.this, Messagetext,Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Recharge.setClickable(true);
                    Toast.makeText(BroadbandActivity.this, "Server error try again",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            progress.dismiss();

        }
    }

    public void parse(String response) {
        if (response != null) {
            // Resetting to "" before parsing means a non-JSON reply or a missing "error" or
            // "error_code" key leaves empty strings, which match no branch in onPostExecute.
            // getString stops at the first missing key, so any fields after it keep their values
            // from an earlier reply.
            status2 = Error_code = "";
            try {
                JSONObject obj = new JSONObject(response);
                status2= obj.getString("error");
                Error_code=obj.getString("error_code");
                Messagetext=obj.getString("Message");
                URL=obj.getString("id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled here. Results for other codes, such as 3 used for
        // WebContent, go no further than the superclass.
        if(requestCode == 2){
            if(data != null){
                CStatus.setVisibility(View.VISIBLE);
                // The returned "percent" replaces the cleared value and is sent with the next
                // recharge request.
                Dispercent=data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }
    }
}
