/*
 * Lets the user pay an electricity bill: a spinner picks the provider, whose numeric code comes
 * from a parallel array, and the Recharge button checks the provider, the amount and connectivity
 * before starting ElectricBillAsyn. That task posts a JSON body built from session values, the
 * inputs, a random transaction id and any coupon percent. parse() then copies the reply's error,
 * error_code, Message and id into fields, and onPostExecute reads those fields to choose an
 * outcome. The coupon link opens OfferActivity with request code 2, and onActivityResult stores
 * the percent it returns in Dispercent for the next request.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.graphics.Color;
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

public class ElectricRechargeActivity extends BaseActivity {

    // JSON is used for sending body in POST request in JSON Format
    public final static MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built in doInBackground from the JSON object and then posted; it holds whichever body was
     * built last.
     */
    RequestBody postBody;

    Spinner ElecticProvider;
    TextView Errorop,Coupan,CStatus;
    EditText Acountno, Amount;
    Button Recharge;
    String  ProviderCode, Circlecode;
    /**
     * status2, Error_code and Messagetext are filled by parse from the server reply and read by
     * onPostExecute to pick a branch.
     */
    String status,status1,Error_code,status2,Messagetext,rAmount, rNumber, rUser_Txid, rStatus;
    String Status = "";
    String Operator_id = "";
    String Transaction_id;
    /**
     * Holds the reply's id value, which onPostExecute passes to WebContent as the url extra.
     */
    String URL;
    String  StrAcount,StrAmount,StrCircle,StrProvider;
    Float  CAmount;
    SessionManager manager;
    ActivityHandler activityHandler;
    Progressbar progress;
    CheckInternetConnnection Connection ;
    boolean connected;
    String  Username, Password, mTXNId,formattedDate;
    SpannableStringBuilder ssbuilder;
    /**
     * Empty until onActivityResult stores a coupon percent; each coupon click resets it, and it is
     * sent as dispercent.
     */
    String Dispercent="";

    /**
     * Spinner labels, where position i pairs with EleProviderCode[i], so both arrays must keep the
     * same length and order (51 entries each). Entry 0 is the Select placeholder that the Recharge
     * check rejects.
     */
    String [] EleProvider = { "Select","BSES Rajdhani Power Limited - DELHI"
            ,"BSES Yamuna Power Limited - DELHI"
            ,"Reliance Energy Limited - MUMBAI"
            ,"Tata Power Delhi Distribution Limited - DELHI"
            ,"CSEB - Chhattisgarh","MSEDC LIMITED","RAJASTHAN VIDYUT VITRAN NIGAM LIMITED"
            ,"SOUTHERN POWER DISTRIBUTION COMPANY OF TELANGANA LIMITED"
            ,"BEST MUMBAI"
            ,"SOUTHERN POWER DISTRIBUTION COMPANY LTD OF ANDHRA PRADESH"
            ,"TORRENT POWER","BESCOM BANGALORE"
            ,"MADHYA PRADESH MADHYA KSHETRA VIDYUT VITARAN COMPANY LIMITED"
            ,"NOIDA POWER COMPANY LIMITED"
            ,"MADHYA PRADESH PASCHIM KSHETRA VIDYUT VITARAN INDORE"
            ,"CALCUTTA ELECTRICITY SUPPLY LTD"
            ,"INDIA POWER CORPORATION LIMITED"
            ,"JAMSHEDPUR UTILITIES AND SERVICES COMPANY LIMITED"
            ,"MSEB MUMBAI","MGVCL GUJARAT","DGVCL GUJARAT","PGVCL GUJARAT","UGVCL GUJARAT"
            ,"JAIPUR VIDYUT VITRAN NIGAM LTD","JODHPUR VIDYUT VITRAN NIGAM LTD"
            ,"BHAGALPUR ELECTRICITY PRIVATE LIMITED","DNHPD"
            ,"TRIPURA STATE ELECTRICITY BOARD"
            ,"MP MADHYA KSHETRA BHOPAL"
            ,"MP PRADESH INDORE RURAL"
            ,"MADHYA PRADESH POORV KSHETRA JABALPUR"
            ,"DAMAN AND DIU ELECTRICITY","MEGHALAYA ELECTRICITY","ODISHA DISCOM","AJMER VIDYUT"
            ,"UPPCL - UTTAR PRADESH"
            ,"UPCL - UTTARAKHAND"
            ,"UGVCL - GUJARAT"
            ,"SOUTHCO - ODISHA"
            ,"SNDL Power - NAGPUR"
            ,"SBPDCL - BIHAR(South Bihar Power Distribution Company Ltd)"
            ,"NESCO - ODISHA"
            ,"NBPDCL - BIHAR"
            ,"Muzaffarpur Vidyut Vitran"
            ,"KEDL - KOTA"
            ,"India Power - WEST BENGAL"
            ,"BKESL - BIKANER"
            ,"BESL - BHARATPUR"
            ,"APSPDCL - ANDHRA PRADESH"
            ,"APEPDCL - ANDHRA PRADESH"


    };

    /**
     * Operator codes sent as operator, looked up by spinner position: position 0 ("0") goes with
     * Select and position 1 ("58") with the first real provider, and choosing row 2 sends "82".
     */
    String [] EleProviderCode = { "0","58","82","59","60","61"
            ,"83","84","85","86","87","88","89"
            ,"90","91","92","93","94","95","103"
            ,"107","108","109","110","112","113","118"
            ,"119","120","121","122","123","124","125","126"
            ,"130","144","146","147","148","149","126"
            ,"150","151","145","152","153","154","156","87","155"


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_electric_recharge);
        Title.setText("Pay Electric bill");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        ElecticProvider = findViewById(R.id.eleprovider);
        Errorop = findViewById(R.id.textoperator);
        Acountno = findViewById(R.id.acnumber);
        Amount =findViewById(R.id.amount);
        Recharge =findViewById(R.id.recharge);
        CStatus = findViewById(R.id.status);
        Coupan = findViewById(R.id.coupan);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,EleProvider);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ElecticProvider.setAdapter(adapter);
        ElecticProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                StrProvider = ElecticProvider.getSelectedItem().toString();
                // The code is found by index alone, so it depends on the two arrays staying
                // parallel; choosing any row also resets the label text after a failed provider
                // check.
                ProviderCode = EleProviderCode[i];
                Errorop.setText("Electricity Provider");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        Coupan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier coupon before a new one is chosen, so an offer screen that
                // returns no data leaves no discount applied.
                Dispercent="";
                CStatus.setVisibility(View.GONE);
                StrAmount = Amount.getText().toString();

                if (StrAmount.equals("")){
                    Toast.makeText(ElectricRechargeActivity.this, "Please Insert Amount", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(ElectricRechargeActivity.this, OfferActivity.class);
                    intent.putExtra("Amount",Amount.getText().toString());
                    // Request code 2 is the one onActivityResult matches in order to read the
                    // coupon percent.
                    startActivityForResult(intent,2);
                }
            }
        });

        Recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //checks Network Connection
                connected=Connection.Checkconnection();

                //TRANSACTION ID FOR THIS REQUEST
                Random rand = new Random();
                // The id is not padded, so nextInt returning 42 gives "42"; it is sent as usertx
                // and later handed to WebContent as utxn.
                mTXNId = String.valueOf(rand.nextInt(987654)); // random number below 987654

                //CAPTURES INPUTS IN EDITTEXT
                StrAcount = Acountno.getText().toString();
                StrAmount = Amount.getText().toString();

                String balance = manager.getWalletAmount(ElectricRechargeActivity.this, "walletamount"); // RETRIEVE WALLET AMOUNT FROM SHARED PREFRENCE
                Float aFloat = Float.valueOf(balance);

                //CHECK FOR EMPTY FIELD
                if (StrProvider.equals("Select")){
                    // Checks run in the order provider, amount, connectivity, and only the first
                    // failing one is reported. This branch turns the label red when the spinner
                    // still holds the Select placeholder.
                    Errorop.setText("Select Electricity Provider");
                    Errorop.setTextColor(Color.RED);
                    Toast.makeText(ElectricRechargeActivity.this, "Select Electricity Provider", Toast.LENGTH_SHORT).show();
                }
                else if (StrAmount.equals("")){
                    // The amount only has to be non-empty; its numeric value is not checked here.
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                Amount.setError(ssbuilder);
                Amount.requestFocus();
                }
                else  if(connected) {

                    new ElectricBillAsyn().execute();
                    // Recharge stays unclickable until a failure branch in onPostExecute
                    // re-enables it, so a second tap cannot start another request while one runs;
                    // on success the screen finishes instead.
                    Recharge.setClickable(false);

                } else {
                    activityHandler.DismissDialog(ElectricRechargeActivity.this,"No internet Connection");
                }

            }
        });
    }

    /**
     * Copies the reply's fields for onPostExecute. status2 and Error_code are blanked first, so a
     * reply missing them falls into the generic error branch. getString throws on the first absent
     * key and later keys keep their earlier values: a reply with error but no error_code leaves
     * Error_code empty, and Messagetext and URL keep their old contents.
     */
    public void parse(String response) {

        if (response != null) {
            status2 = Error_code = "";
            try {

                JSONObject jsonObject = new JSONObject(response);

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
     * Runs one recharge request: onPreExecute shows progress, doInBackground builds, posts and
     * parses off the UI thread, and onPostExecute picks the outcome on the UI thread.
     */
    private class ElectricBillAsyn extends AsyncTask<String, Void, String> {
        private String ou_response;
        /**
         * Shadows the activity's status1; "1" means a reply body was read whatever its HTTP
         * status, and "0" means the call threw IOException.
         */
        private String status1 = "0";
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(ElectricRechargeActivity.this,"Please wait....");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",manager.getCustId(ElectricRechargeActivity.this,"custid"));
                jsonObject.put("imei",manager.getIMEI(ElectricRechargeActivity.this,"imei"));
                jsonObject.put("token",manager.getToken(ElectricRechargeActivity.this,"token"));
                jsonObject.put("contact",StrAcount);
                jsonObject.put("operator_name",StrProvider);
                jsonObject.put("cust_sponserid",manager.getSponsorid(ElectricRechargeActivity.this,"sponsorid"));
                jsonObject.put("operator",ProviderCode);
                jsonObject.put("amount",StrAmount);
                jsonObject.put("usertx",mTXNId);
                // Empty unless a coupon percent came back from the offer screen.
                jsonObject.put("dispercent",Dispercent);
                postBody = RequestBody.create(JSON, jsonObject.toString());

            } catch (JSONException ignored) { }

            // Connect and write time out after 10 s and reads after 20 s; an expiry surfaces as
            // IOException and gives status1 "0".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout( 10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://payments.example/apisevices1/recharge.php")
                    .post(postBody)
                    .build();

            try {

                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                // Set once the body is read, even for HTTP error codes, so the JSON content alone
                // decides the outcome.
                status1 = "1";
                response.body().close();
                // parse runs on the background thread and writes fields that onPostExecute then
                // reads on the UI thread.
                parse(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status1 ="0";
            }

            return status1;
        }

        @Override
        protected void onPostExecute(String Status) {

            progress.dismiss();
            try {
                // Success needs all three: a reply read, error OK and error_code 200. It opens
                // WebContent with the returned id as url plus the amount and transaction id, then
                // closes this screen.
                if (Status.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    Intent in = new Intent(ElectricRechargeActivity.this, WebContent.class);
                    in.putExtra("url", URL);
                    in.putExtra("amount", StrAmount);
                    in.putExtra("utxn",mTXNId);
                    startActivityForResult(in,3);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (Status.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") &&
                        (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))) {
                    // Codes 101, 105 and 106 show the server's message and keep the screen open so
                    // the user can retry.
                    Recharge.setClickable(true);
                    Toast.makeText(ElectricRechargeActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                }else if (Status.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") &&
                        Error_code.equalsIgnoreCase("107")) {
                    // Code 107 shows the server's message and then closes the screen.
                    Recharge.setClickable(true);
                    Toast.makeText(ElectricRechargeActivity.this, Messagetext, Toast.LENGTH_LONG).show();
                    finish();
                }  else
                {
                    // Every other outcome lands here, including status1 "0", where the && stops
                    // before status2 is read, and a reply whose fields parse could not fill.
                    Recharge.setClickable(true);
                    Toast.makeText(ElectricRechargeActivity.this, "Server error try again", Toast.LENGTH_LONG).show();


                }
            }catch (Exception e)
            {
                e.printStackTrace();

            }

            progress.dismiss();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2)
        {
            if(data!=null) {
                CStatus.setVisibility(View.VISIBLE);
                // The percent string is sent unchanged as dispercent in the next recharge request;
                // a null data Intent leaves the empty value set by the coupon click.
                Dispercent=data.getStringExtra("percent");
                CStatus.setText("Coupon Apply");
            }
        }




    }

}
