/*
 * Collects a DTH recharge order, checks it, posts it as JSON to a recharge endpoint and, on
 * success, opens WebContent with the id the server returns. The spinner sets Stroperator and
 * OpCode. The coupon link opens OfferActivity and keeps the returned percent in Dispercent. The
 * Recharge button reads the mobile and amount fields and starts DTHRechargeAsyn, which sends the
 * request on a worker thread. parse() stores the reply's fields in activity fields, and
 * onPostExecute reads them to pick a branch. Recharge is disabled when the task starts and enabled
 * again on the failure branches of onPostExecute.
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

public class DTHRechargeActivity extends BaseActivity {

    Spinner Operator,Circle;
    EditText Mobile,Amount;
    /**
     * Errorop serves as the operator label: any spinner selection resets it to "Operator", and
     * validation sets it to "Select Operator" when the placeholder is chosen.
     */
    TextView  Errorop, Errorcir,CStatus;
    TextView Coupan;
    Button Recharge;

    String Stroperator,StrAmount,StrContact;
    /**
     * Parallel to ArrOperatorCode: one spinner position picks both the name sent as
     * "operator_name" and the code sent as "operator". Both arrays must keep the same length and
     * order, and index 0 is the "Select" placeholder that validation rejects.
     */
    String[] ArrOperator = {"Select","AIRTEL DIGITAL  TV","DISH TV","RELIANCE BIG TV","SUNDIRECT","TATASKY","VIDEOCON DTH"};
    String[] ArrOperatorCode = {"0","34","35","36","37","38","39"};
    String Status = "FAILURE";
    String Transaction_id;
    String  URL,OpCode;
    String status, Error_code, Messagetext;
    SpannableStringBuilder ssbuilder;
    /**
     * Regenerated on each Recharge tap, sent as "usertx" and passed to WebContent as "utxn".
     */
    String mTXNId;
    String Operator_id = "";
    boolean connected;
    Float CAmount;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    Progressbar progress;
    SessionManager manager;
	String rAmount ;
	String rNumber;
	String rStatus ;
	String rUser_Txid;
	String status1;
	/**
	 * Set by parse() from the reply's "error" field; onPostExecute compares it with "OK" or
	 * "FAIL".
	 */
	String status2;
    String formattedDate;
    /**
     * Matches strings made only of the digits 0 to 9, including the empty string.
     */
    String integer = "^[0-9]*$";
    /**
     * Holds the coupon percent from OfferActivity and is sent as "dispercent". It stays empty when
     * no coupon reply has been received since the last coupon tap.
     */
    String Dispercent = "",Username,Password;

    /**
     * Built by doInBackground and read by the request built right after it in the same call.
     */
    RequestBody postBody;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dthrecharge);
		Title.setText("Recharge DTH");

        manager =  new SessionManager();
        Connection = new CheckInternetConnnection(DTHRechargeActivity.this);
        activityHandler =  new ActivityHandler(DTHRechargeActivity.this);
        progress = Progressbar.getInstance();
        Operator = findViewById(R.id.operator);
        Mobile = findViewById(R.id.contact);
        Amount= findViewById(R.id.amount);
        Recharge = findViewById(R.id.recharge);
        Errorop = findViewById(R.id.textoperator);
        CStatus = findViewById(R.id.status);
        Coupan = findViewById(R.id.coupan);

        // Captures the moment the screen opens as dd/MM/yyyy HH:mm:ss in the device's default time
        // zone.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formattedDate = df.format(c.getTime());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DTHRechargeActivity.this,android.R.layout.simple_spinner_item,ArrOperator);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Operator.setAdapter(adapter);
        // Keeps Stroperator and OpCode in step with the selected position, so the validation and
        // the request body read the current choice.
        Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Stroperator = Operator.getSelectedItem().toString();
                OpCode = ArrOperatorCode[i];
                Errorop.setText("Operator");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the old discount and hiding the status first means a reply without data
                // leaves no discount from an earlier coupon.
                Dispercent = "";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                // An amount is required because OfferActivity receives it as "Amount". Request
                // code 2 ties the reply to onActivityResult.
                if (StrAmount.equals("")){
                    Toast.makeText(DTHRechargeActivity.this,"Please Insert Amount",Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(DTHRechargeActivity.this, OfferActivity.class);
                    intent.putExtra("Amount", Amount.getText().toString());
                    startActivityForResult(intent, 2);
                }
            }
        });

        Recharge.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                connected = Connection.Checkconnection();
                // nextInt(987654) gives a value from 0 to 987653, so the id has at most six
                // digits.
                Random r = new Random();
                mTXNId = String.valueOf(r.nextInt(987654));
                StrContact = Mobile.getText().toString();
                StrAmount = Amount.getText().toString();
                Float balance = Float.valueOf(manager.getWalletAmount(DTHRechargeActivity.this, "walletamount"));
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //                                 Validation Checking                                                  //
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                if (StrContact.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                    return;
                }
                else if (StrContact.length()!=10){
                    ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
                    Mobile.setError(ssbuilder);
                    Mobile.requestFocus();
                    return;
                }
                else  if (StrAmount.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                    return;
                }
                else if (Stroperator.equals("Select")){
                    Errorop.setText("Select Operator");
                    Toast.makeText(DTHRechargeActivity.this, "Select Operator", Toast.LENGTH_SHORT).show();
                }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                //                             Check Network connection                                                 //
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                else if (connected){
                    new DTHRechargeAsyn().execute();
                    Recharge.setClickable(false);
                }
                else {
                     Toast.makeText(DTHRechargeActivity.this,"No internet connection",Toast.LENGTH_SHORT).show();
                }

            }
        });
	}

    /**
     * status2 and Error_code are reset to empty before parsing, so a reply that is not valid JSON
     * falls through to the generic error branch. getString throws when a key is missing, so any
     * field after the missing key keeps its earlier value.
     */
    public void parse(String response) {
        if (response != null) {
            status2 = Error_code = "";
            try {

                final JSONObject jsonObject = new JSONObject(response);

                status2 = jsonObject.getString("error");
                Error_code = jsonObject.getString("error_code");
                Messagetext = jsonObject.getString("Message");
                URL = jsonObject.getString("id");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the offer screen's reply (code 2) is handled. Any non-null data marks the coupon
     * applied, whatever the resultCode, and Dispercent takes the "percent" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            CStatus.setVisibility(View.VISIBLE);
            Dispercent = data.getStringExtra("percent");
            CStatus.setText("Coupon Apply");
        }
    }


/**
 * Returns "1" when a response body was read and "0" on an I/O failure. The parsed reply reaches
 * onPostExecute through activity fields, not through this return value. The inner status1 hides
 * the activity field of the same name.
 */
private class DTHRechargeAsyn extends AsyncTask<String,Void,String> {
    private String ou_response,status1="0";

    @Override
    protected void onPreExecute() {
        progress.ShowProgressbar(DTHRechargeActivity.this, "Please wait....");
    }

    @Override
    protected String doInBackground(String... param) {

        try{
            // Session values come from SessionManager; the form values are the ones captured at
            // the last Recharge tap.
            JSONObject postData=new JSONObject();
            postData.put("id",manager.getCustId(DTHRechargeActivity.this, "custid"));
            postData.put("imei", manager.getIMEI(DTHRechargeActivity.this, "imei"));
            postData.put("token", manager.getToken(DTHRechargeActivity.this, "token"));
            postData.put("contact", StrContact);
            postData.put("operator_name", Stroperator);
            postData.put("cust_sponserid", manager.getSponsorid(DTHRechargeActivity.this, "sponsorid"));
            postData.put("operator", OpCode);
            postData.put("amount", StrAmount);
            postData.put("usertx", mTXNId);
            postData.put("dispercent",Dispercent);
            postBody = RequestBody.create(JSON, postData.toString());

        }catch (JSONException e){

        }


        // Connect and write time out after 10 seconds and reads after 20. A timeout surfaces as an
        // IOException, so the task returns "0".
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url("https://recharge-service.example/apisevices1/recharge.php")
                .post(postBody)
                .build();


        try {
            // OkHttp does not throw on a non-2xx HTTP status, so any reply with a readable body
            // counts as "1". The outcome is then decided by the JSON fields.
            Response response = client.newCall(request).execute();
            ou_response = response.body().string().trim();
            status1 = "1";
            response.body().close();
            parse(ou_response);

        }catch (IOException e){
            e.printStackTrace();
            status1 = "0";
        }
        return status1;

    }

    /**
     * Success needs all three values: "1", error "OK" and error_code "200". With error "FAIL",
     * code 107 shows the server Message and closes this screen. Codes 101, 105 or 106 show the
     * Message and leave the form open for another try.
     */
    @Override
    protected void onPostExecute(String response) {

        progress.dismiss();
        try {
            if (response.equalsIgnoreCase("1")&&  status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")){
                // The server's "id" is passed as "url", together with the amount and transaction
                // id. finish() then removes this form from the back stack.
                final Intent intent = new Intent(DTHRechargeActivity.this,WebContent.class);
                intent.putExtra("url",URL);
                intent.putExtra("amount",StrAmount);
                intent.putExtra("utxn",mTXNId);
                startActivityForResult(intent,3);
                DTHRechargeActivity.this.finish();
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }

            else if (response.equalsIgnoreCase("1")&&  status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101")||Error_code.equalsIgnoreCase("105")||Error_code.equalsIgnoreCase("106"))){
                Recharge.setClickable(true);
                Toast.makeText(DTHRechargeActivity.this, Messagetext,Toast.LENGTH_LONG).show();
            }
            else if (response.equalsIgnoreCase("1")&&  status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")){
                Recharge.setClickable(true);
                Toast.makeText(DTHRechargeActivity.this, Messagetext,Toast.LENGTH_LONG).show();
                DTHRechargeActivity.this.finish();
            }

            else {
                Recharge.setClickable(true);
                Toast.makeText(DTHRechargeActivity.this, "Server error try again",Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        progress.dismiss();
    }
}


}
