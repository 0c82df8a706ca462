/*
 * Collects a landline number, bill amount and operator, lets the user pick a coupon, and sends the
 * bill payment to the same recharge endpoint the prepaid screen uses. A tap on Recharge checks the
 * fields, makes a random user transaction id and starts LandLineRechargeAsyn. That task posts a
 * JSON body built from the screen and the saved session, then calls parse on the reply. parse
 * fills shared activity fields, and onPostExecute reads them to open WebContent, show the server's
 * message, or report an error. A coupon chosen through OfferActivity comes back in
 * onActivityResult as Dispercent and is sent with the payment.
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

public class LandLineRechargeActivity extends BaseActivity {
    SessionManager manager;
    CheckInternetConnnection Connection;
    EditText username,password,Amount,Mobile;
    /**
     * Status starts as "FAILURE" and Operator_id as empty. formattedDate is filled once in
     * onCreate. StrContact, StrAmount, mTXNId, Stroperator and OpCode must be set before the
     * background task reads them.
     */
    String Stroperator,OpCode,StrAmount,StrContact,mTXNId,rStatus,Messagetext,Username,Password,Status="FAILURE",rNumber,rAmount,rUser_Txid,StrCircle,formattedDate,Operator_id="",Transaction_id;
    Spinner Operator,Circle;
    Button Recharge;
    TextView Errorop,Errorcir,CStatus,Coupan;
    /**
     * status2, Error_code, URL and Messagetext are written by parse on the worker thread and read
     * in onPostExecute.
     */
    String status,Error_code,status1,status2,URL;
    boolean connected;
    ActivityHandler activityHandler;
    SpannableStringBuilder ssbuilder;
    Progressbar progress;
    Float CAmount;
    /**
     * These arrays are matched by index. For example, choosing position 5 sends operator code
     * "106" along with its display name. Adding an operator means adding an entry to both arrays
     * at the same position, and index 0 must stay "Select".
     */
    String [] ArrOperator = {"Select","BSNL LANDLINE","AIRTEL LANDLINE","MTNL LANDLINE","MTNL VALIDITY LANDLINE","RELIANCE LANDLINE","MTNL DELHI","TATA DOCOMO CDMA"};
    String[] ArrOperatorCode = {"0","54","55","56","57","106","80","81"};
    /**
     * Matches digits only. Because of the *, the empty string also matches.
     */
    String integer = "^[0-9]*$";
    String Dispercent="";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_land_line_recharge);
        Title.setText("Pay Landline bill");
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
        Coupan =findViewById(R.id.coupan);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The time is taken once, when the screen is created, in day/month/year 24-hour form, so
        // it does not change when the bill is paid later.
        formattedDate = df.format(c.getTime());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LandLineRechargeActivity.this,android.R.layout.simple_spinner_item,ArrOperator);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Operator.setAdapter(adapter);

        Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label becomes operator_name in the request, and the code at the same
                // index becomes operator. Errorop goes back to its normal label after a "Select
                // Operator" prompt.
                Stroperator = Operator.getSelectedItem().toString();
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
                // Any earlier discount is dropped before the offer screen opens. onActivityResult
                // restores it only if that screen returns data.
                Dispercent = "";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();
                // OfferActivity receives the amount, so an empty amount stops the flow here with a
                // short message.
                if (StrAmount.equals("")){
                    Toast.makeText(LandLineRechargeActivity.this, "Please Insert Amount", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(LandLineRechargeActivity.this, OfferActivity.class);
                    intent.putExtra("Amount",Amount.getText().toString());
                    // Request code 2 tells onActivityResult that the result is a coupon.
                    startActivityForResult(intent, 2);
                }
            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked at each tap, so a network that drops after the screen
                // opened is caught.
                connected = Connection.Checkconnection();

                Random rd = new Random();
                // The id is 0 to 987653, for example "30217". The same value goes to the server as
                // usertx and to WebContent as utxn.
                mTXNId = String.valueOf(rd.nextInt(987654));
                StrContact = Mobile.getText().toString();
                StrAmount = Amount.getText().toString();
                Float.valueOf(manager.getWalletAmount(LandLineRechargeActivity.this,"walletamount"));

                // The first failing check wins: empty number, then a length other than 10, then
                // empty amount, then operator. For example, "044123" stops at the length check.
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
                }else if (!(Stroperator.equals("Select"))) {
                    if (connected) {
                        new LandLineRechargeAsyn().execute();
                        // The button stays unclickable until a failure branch in onPostExecute
                        // enables it, which blocks duplicate submissions.
                        Recharge.setClickable(false);
                    } else {
                        // Without a connection, no request starts and the button stays clickable.
                        Toast.makeText(LandLineRechargeActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Errorop.setText("Select Operator");
                    Toast.makeText(LandLineRechargeActivity.this, "Select Operator", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Sends the payment request off the main thread and turns the reply into screen actions.
     * doInBackground returns "1" when a response body was read and "0" on an IOException.
     * onPostExecute uses that value together with the parsed fields.
     */
    private class LandLineRechargeAsyn extends AsyncTask<String,Void,String>{
        private String ou_response,status1="0";
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(LandLineRechargeActivity.this,"Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Session values identify the customer and device, and the screen values describe
                // this payment.
                JSONObject obj = new JSONObject();
                obj.put("id",manager.getCustId(LandLineRechargeActivity.this, "custid"));
                obj.put("imei",manager.getIMEI(LandLineRechargeActivity.this, "imei"));
                obj.put("token",manager.getToken(LandLineRechargeActivity.this, "token"));
                obj.put("contact",StrContact);
                obj.put("operator_name",Stroperator);
                obj.put("cust_sponserid",manager.getSponsorid(LandLineRechargeActivity.this, "sponsorid"));
                obj.put("operator",OpCode);
                obj.put("amount",StrAmount);
                obj.put("usertx",mTXNId);
                obj.put("dispercent",Dispercent);

                postBody = RequestBody.create(JSON, obj.toString());
            } catch (JSONException e) {

            }

            // Each request gets its own client: 10 s to connect, 10 s to write the body and 20 s
            // to read the reply.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

                Request request = new Request.Builder()
                        .url("https://recharge-api.example/apisevices1/recharge.php")
                        .post(postBody)
                        .build();
                try {
                    // This is a blocking call, which is allowed here because doInBackground runs
                    // on a worker thread.
                    Response response = httpClient.newCall(request).execute();
                    ou_response = response.body().string().trim();
                    // "1" is recorded before parse, so it marks only that a reply was received,
                    // not that it was valid.
                    status1 = "1";
                    response.body().close();
                    parse(ou_response);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure parse is not called, so the shared fields keep whatever they held
                    // before.
                    status1 = "0";
                }

            return status1;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            try {

                // Checking result first means a failed request never compares status2 or
                // Error_code. Matching ignores case, so "OK" and "ok" are treated the same.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    Intent intent = new Intent (LandLineRechargeActivity.this,WebContent.class);
                    intent.putExtra("url",URL);
                    intent.putExtra("amount",StrAmount);
                    intent.putExtra("utxn",mTXNId);
                    startActivityForResult(intent, 3);
                    // This screen is closed after WebContent is launched, and the slide-left
                    // animation is applied.
                    finish();
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))){
                    Recharge.setClickable(true);
                    Toast.makeText(LandLineRechargeActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                }else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_code.equalsIgnoreCase("107"))){
                    Recharge.setClickable(true);
                    Toast.makeText(LandLineRechargeActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    finish();
                }else {
                    Recharge.setClickable(true);
                    Toast.makeText(LandLineRechargeActivity.this, "Server error try again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Exceptions are only logged, and the progress dialog is dismissed again below
                // either way.
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }

    /**
     * Clears status2 and Error_code, then reads the "error", "error_code", "Message" and "id" keys
     * in that order into status2, Error_code, Messagetext and URL. getString throws on the first
     * missing key, so the fields after it keep their earlier values. A reply that is not JSON
     * leaves status2 empty, which sends onPostExecute to the generic message. A null reply is
     * ignored.
     */
    public void parse(String result) {
        if (result != null) {
            JSONObject obj;
            status2 = Error_code = "";
            try {
                obj = new JSONObject(result);
                status2 = obj.getString("error");
                Error_code = obj.getString("error_code");
                Messagetext = obj.getString("Message");
                URL =obj.getString("id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only the coupon screen's result, request code 2, is used. When data is returned, its
     * "percent" extra is stored in Dispercent for the next payment request, and the status line
     * becomes visible.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if(data != null){
                CStatus.setVisibility(View.VISIBLE);
                Dispercent = data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }
    }

}
