/*
 * Lets a user pick or scan a shop, enter an amount and hand the payment to PaysweetWeb. On create,
 * if a connection check passes, AsynShopname downloads the shop list in the background. Its parse
 * step fills the parallel ShopName and Contact arrays and status2, and onPostExecute binds
 * ShopName to the autocomplete box. Choosing a suggestion or scanning a QR code fills the contact
 * field. Paynow validates the mobile number and amount, then starts the payment screen with a
 * random transaction id and closes this one.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SweetPaymentActivity extends BaseActivity {
    private Button Paynow,buttonScan;
    private EditText Mobileno,Amount,Desc;
    String CustAcount;
    SessionManager manager;
    CheckInternetConnnection Connection;
    boolean connected;
    /**
     * status2 holds the server's "error" field from the shop list; AsynShopname.onPostExecute
     * reads it to choose between showing suggestions, showing nothing and a server error toast.
     */
    String status,status2,mTXNId,StrMobile,StrAmount,Shop_name,xmlttype,xmlURL,xmltempTxnId,xmltxnStage,xmltoken,Atom2Request,ShopNo;
    String Resstatus="0",Comment;
    Progressbar progress;
    ActivityHandler activityHandler;
    RequestBody postBody;
    TextView Policy;
    /**
     * Parallel arrays filled by parse: ShopName[i] and Contact[i] come from the same result entry,
     * so a position found in one indexes the other.
     */
    String[] ShopName,Contact;
    int index;
    Float CAmount;
    AutoCompleteTextView Shopname;
    private IntentIntegrator qrScan;
    SpannableStringBuilder ssbuilder;
    String formattedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_sweet_payment);
        manager=new SessionManager();
        Connection=new CheckInternetConnnection(SweetPaymentActivity.this);
        activityHandler=new ActivityHandler(SweetPaymentActivity.this);
        progress=Progressbar.getInstance();
        Title.setText("Sweet's and Shop payment");

        buttonScan = findViewById(R.id.buttonScan);
        Mobileno = findViewById(R.id.contact);
        Amount= findViewById(R.id.amount);
        Shopname=findViewById(R.id.shopname);
        Paynow=findViewById(R.id.paynow);
        Policy=findViewById(R.id.policy);
        Policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SweetPaymentActivity.this, PaymentPolicyActivity.class);
                startActivity(intent);
            }
        });
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //instantiate the scanner
                qrScan = new IntentIntegrator(SweetPaymentActivity.this);
                //initiate the scan
                qrScan.initiateScan();
            }
        });

        // Maps the picked suggestion back to its contact by searching ShopName for an equal name.
        // The adapter position can differ from the array position once typed text has filtered the
        // list.
        Shopname.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                Shop_name =(String) adapterView.getItemAtPosition(i);

                for (int s = 0; s < ShopName.length; s++) {
                    if(ShopName[s].equals(Shop_name))
                    {
                        index = s;
                        break;
                    }
                }
                StrMobile = Contact[index];
                Mobileno.setText(StrMobile);
            }

        });
        // The shop list is only requested when online; otherwise the handler shows a message and
        // no suggestions are bound.
        connected=Connection.Checkconnection();
        if (connected) {
            new AsynShopname().execute();
        } else {
            activityHandler.DismissDialog(SweetPaymentActivity.this, "No internet Connection");
        }

        Paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connected = Connection.Checkconnection();
                Random rand=new SecureRandom();
                // nextInt(987654) yields 0 to 987653, so the id has at most six digits, e.g. 4021
                // or 987653, with no zero padding.
                mTXNId =String.valueOf(rand.nextInt(987654));
                StrMobile=Mobileno.getText().toString().trim();
                StrAmount=Amount.getText().toString();
                ShopNo = Base64.encodeToString(StrMobile.getBytes(), Base64.DEFAULT);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                formattedDate = df.format(c.getTime());

                Float.valueOf(manager.getWalletAmount(SweetPaymentActivity.this,"walletamount"));

                // Checks run in order and stop at the first failure, which gets the error text and
                // usually focus: empty mobile, then empty amount, then a non-numeric amount, then
                // an amount below 50. For example "49.5" is rejected as below the minimum, "50"
                // passes, and "abc" reports Invalid Amount.
                if (StrMobile.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Mobile No Required");
                    Mobileno.setError(ssbuilder);
                    Mobileno.requestFocus();
                    return;
                } else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                    return;
                } else if (!StrAmount.equals("")) {
                    try {
                        CAmount = Float.valueOf(StrAmount);
                    } catch (NumberFormatException e) {
                        Amount.setError(activityHandler.SetEmptymessage("Invalid Amount"));
                        return;
                    }
                    if (CAmount<50) {
                        ssbuilder = activityHandler.SetEmptymessage("Minimum Rs. 50 Required Online payment");
                        Amount.setError(ssbuilder);
                        Amount.requestFocus();
                        return;
                    }

                    // The amount is passed on as the raw text the user typed, not the parsed
                    // CAmount, along with the mobile number and generated id. This activity then
                    // finishes, so going back does not return to the form.
                    Intent intent = new Intent(SweetPaymentActivity.this, PaysweetWeb.class);
                    intent.putExtra("mobile", StrMobile);
                    intent.putExtra("amount", StrAmount);
                    intent.putExtra("utxn", mTXNId);
                    startActivityForResult(intent, 3);
                    SweetPaymentActivity.this.finish();
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

                }

            }
        });

    }

    /**
     * Handles the scanner result. parseActivityResult returns null for results that are not the
     * scanner's, and those go to the superclass. A cancelled scan has null contents and only shows
     * a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() == null) {
            Toast.makeText(this, "Result Not Found", Toast.LENGTH_SHORT).show();
        } else {
            try {
                //the shop's code is the {"shop","contact"} that its QR code page encoded
                JSONObject obj = new JSONObject(result.getContents());
                // Passing false to setText keeps the autocomplete box from filtering and opening
                // its dropdown for the scanned name.
                Shopname.setText(obj.getString("shop"), false);
                Mobileno.setText(obj.getString("contact"));
            } catch (JSONException e) {
                // Contents that are not a JSON object with both keys are treated as a bare contact
                // number and put in the mobile field unchanged.
                Mobileno.setText(result.getContents());
            }
        }
    }

    /**
     * Runs on the AsyncTask background thread, called from doInBackground. A null string skips
     * parsing, and a JSONException leaves ShopName, Contact and status2 as they were. The arrays
     * are only rebuilt when "error" equals OK ignoring case, with one entry per element of
     * "result".
     */
    public void parse(String ourJsonString) {
        if (ourJsonString != null) {
            try {
                //creating a json object from the string
                JSONObject json = new JSONObject(ourJsonString);
                status2 = json.getString("error");
                JSONArray jsonArray = json.optJSONArray("result");
                if (status2.equalsIgnoreCase("OK")) {

                    ShopName = new String[jsonArray.length()];
                    Contact = new String[jsonArray.length()];
                    for(int i=0; i < jsonArray.length(); i++) {
                        ShopName[i] = jsonArray.getJSONObject(i).getString("shop");
                        Contact[i] = jsonArray.getJSONObject(i).getString("contact");
                    }
                }
            } catch (JSONException ex)
            {ex.printStackTrace();}
        }
        // Dismisses the progress dialog whether or not parsing succeeded; onPostExecute dismisses
        // it again.
        progress.dismiss();
    }
    /**
     * status becomes "1" once any response body is read, including a non-2xx response, which
     * OkHttp does not throw on. It is "0" on an IOException. onPostExecute combines it with
     * status2 from parse.
     */
    private class AsynShopname extends AsyncTask<String, Void, String> {
        private String our_response,status = "0";
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(SweetPaymentActivity.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... f_url) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url("https://payments.example/apisevices1/get_Shop_Name.php").build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();
                parse(our_response);
            } catch (IOException ex) {
                ex.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String responce) {
            // OK fills the suggestions from ShopName, with threshold 1 so they appear after the
            // first typed character. FAIL or FAILED means no shops, and nothing is shown. Anything
            // else, including a failed request or an unparsed body, shows a server error toast.
            if (responce.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status2)) {

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SweetPaymentActivity.this, android.R.layout.simple_spinner_item, ShopName);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Shopname.setThreshold(1);
                Shopname.setAdapter(adapter);
            } else if ((responce.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status2)) || (responce.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status2))) {
                // no shops returned: nothing to show
            } else {
                Toast.makeText(SweetPaymentActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();

        }
    }
}
