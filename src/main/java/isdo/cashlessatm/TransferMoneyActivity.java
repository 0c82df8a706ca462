/*
 * Collects a transfer to a beneficiary whose details arrive as intent extras. The user picks a
 * transaction type and enters a mobile number and an amount, and the code posts them as JSON on a
 * background task. The click handler stores the entered values in fields that doInBackground reads
 * to build the body. parse then fills status2, Massege, Eroor_Code, Txnid and Status from the
 * reply, and onPostExecute reads them to pick the next screen: Transferweb on success, a toast for
 * the listed failure codes, or a dialog leading to BillStatusActivity.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

public class TransferMoneyActivity extends BaseActivity {
    EditText BName, BAc, Bcontact, Amount;
    String Bcode, Bname, Bac, Aactype, Bifsc, Txnid, Custno, BMobile, StrAmount, StrTrasType, FTransno;
    RadioGroup Actype, TrasType;
    Button Transfer;
    boolean connected;
    SessionManager manager;
    Float CAmount;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    SpannableStringBuilder ssbuilder;
    Progressbar progress;
    /**
     * Set by parse from the server reply and read afterwards by onPostExecute and by the dialog
     * button.
     */
    String Eroor_Code,Status,Massege,status2;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    String acError;
    /**
     * mTXNId is regenerated on every accepted tap and serves both as the request's TxnId and as
     * the fallback transaction id.
     */
    String mTXNId,Btype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_transfer_money);
        Title.setText("Transfer Money");
        // Starting empty makes the click handler's first check reject a tap made before any radio
        // button is chosen.
        StrTrasType = "";
        // All six extras must be supplied by the launching screen: getStringExtra returns null for
        // a missing key, and toString on null throws.
        Custno = getIntent().getStringExtra("Cust_no").toString();
        Bcode = getIntent().getStringExtra("Bcode").toString();
        Bname = getIntent().getStringExtra("Bname").toString();
        Bac = getIntent().getStringExtra("Bac").toString();
        Aactype = getIntent().getStringExtra("Aactype").toString();
        Bifsc = getIntent().getStringExtra("Bifsc").toString();
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(TransferMoneyActivity.this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();

        BName = findViewById(R.id.bname);
        BAc = findViewById(R.id.bacno);
        Bcontact = findViewById(R.id.bmobile);
        Amount = findViewById(R.id.ammount);
        TrasType = findViewById(R.id.transtype);
        Transfer = findViewById(R.id.transfermoney);


        BName.setText(Bname);
        BAc.setText(Bac);


        //--------Select Transaction Type------------//
        TrasType.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // The checked button's visible label, not its id, becomes the bType value
                        // sent to the server.
                        int selectedId = TrasType.getCheckedRadioButtonId();
                        RadioButton radioButton = findViewById(selectedId);
                        StrTrasType = radioButton.getText().toString();

                    }
                });
        Transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is sampled at tap time but only consulted after every field check
                // has passed.
                connected = Connection.Checkconnection();
                Random random = new Random();
                // nextInt(987654) gives 0 to 987653, so a draw of 4521 makes mTXNId "4521"; it is
                // later passed to Transferweb as utxn.
                mTXNId=String.valueOf(random.nextInt(987654));
                BMobile = Bcontact.getText().toString();
                StrAmount = Amount.getText().toString();

                Float.valueOf(manager.getWalletAmount(TransferMoneyActivity.this, "walletamount"));

                // Checks run in order (type, empty mobile, mobile length, empty amount), and the
                // first failure marks its field and stops the tap.
                if (StrTrasType.equalsIgnoreCase("")) {
                    Toast.makeText(TransferMoneyActivity.this, "Select transaction type", Toast.LENGTH_LONG).show();
                    TrasType.requestFocus();
                    return;
                } else if (BMobile.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Beneficiary Number Required");
                    Bcontact.setError(ssbuilder);
                    Bcontact.requestFocus();
                    return;
                } else if (BMobile.length() != 10) {
                    ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
                    Bcontact.setError(ssbuilder);
                    Bcontact.requestFocus();
                    return;
                } else if (StrAmount.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                    return;
                }

                if (!StrAmount.equals("")) {
                    // Text such as "12a" makes Float.valueOf throw, which marks the amount field
                    // invalid instead of crashing.
                    try {
                        CAmount = Float.valueOf(StrAmount);
                    } catch (NumberFormatException e) {
                        Amount.setError(activityHandler.SetEmptymessage("Invalid Amount"));
                        return;
                    }
                    // Accepted range is 100 to 5000 inclusive: 99.5 and 5000.01 are refused, while
                    // 100 and 5000 go through.
                    if (CAmount < 100) {
                        Toast.makeText(TransferMoneyActivity.this, "Minimum Rs.100 required", Toast.LENGTH_SHORT).show();
                    }
                    else if (CAmount > 5000) {
                        Toast.makeText(TransferMoneyActivity.this, "Maximum Rs.5000 transfer per transaction", Toast.LENGTH_SHORT).show();

                    } else if (connected) {
                        // The button stays unclickable while the request runs; onPostExecute
                        // re-enables it on a server error or a listed failure code.
                        new MoneyTransferAsyn().execute();
                        Transfer.setClickable(false);

                    }

                    else {
                        Toast.makeText(TransferMoneyActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
    //----------------------------------------------Check status and error code------------------------------------------------------//

    public void parse(String response) {
        // A null reply leaves every reply field at its previous value.
        if (response != null) {
            try {
                JSONObject jsonObject = (new JSONObject(response));

                // getString throws when a key is absent, skipping the remaining assignments, so a
                // reply without "error" leaves status2 unset.
                status2 = jsonObject.getString("error");
                Massege = jsonObject.getString("Message");
                Eroor_Code = jsonObject.getString("error_code");
                // The server's txnid wins when present, otherwise the locally generated id is
                // kept; Status defaults to an empty string.
                Txnid = jsonObject.optString("txnid", mTXNId);
                Status = jsonObject.optString("status");


                if (Eroor_Code.equalsIgnoreCase("200")) {

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    //-------------------Dismissdialog----------------------//

    public void DismissDialog(Activity activity, String msg) {

        // The dialog cannot be cancelled, so its button is the only way out, and that button
        // always leaves for BillStatusActivity.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);
        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setVisibility(View.VISIBLE);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent status = new Intent(TransferMoneyActivity.this, BillStatusActivity.class);
                status.putExtra("tnxid", Txnid);
                // The "operator" extra carries the beneficiary account number.
                status.putExtra("operator", Bac);
                status.putExtra("number", BMobile);
                status.putExtra("amount", StrAmount);
                status.putExtra("status", Status);
                startActivity(status);
                // This activity finishes so that Back from the status screen does not return to
                // the filled-in form.
                TransferMoneyActivity.this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                dialog.dismiss();

            }

        });


        dialog.show();
    }

    //-----------------------------------------Asyn for money transfer-------------------------------------------------//
    private class MoneyTransferAsyn extends AsyncTask<String, Void, String> {

        /**
         * status stays "0" unless a response body was read; ou_response holds the trimmed raw
         * body.
         */
        private String status = "0", ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(TransferMoneyActivity.this, "Please wait...");

        }

        @Override
        protected String doInBackground(String... strings) {
            {

                try {
                    JSONObject json = new JSONObject();
                    // Customer id, IMEI and token come from SessionManager; the rest comes from
                    // the launching extras and the values captured at tap time.
                    json.put("id", manager.getCustId(TransferMoneyActivity.this, "custid"));
                    json.put("imei", manager.getIMEI(TransferMoneyActivity.this, "imei"));
                    json.put("token", manager.getToken(TransferMoneyActivity.this, "token"));
                    json.put("contact", Custno);
                    json.put("bName", Bname);
                    json.put("bCode", Bcode);
                    json.put("bcontact", BMobile);
                    json.put("bType", StrTrasType);
                    json.put("bAcno", Bac);
                    json.put("bIfsc", Bifsc);
                    json.put("bAactype", Aactype);
                    json.put("Amount", StrAmount);
                    json.put("TxnId", mTXNId);


                    postBody = RequestBody.create(JSON, json.toString());
                } catch (JSONException e) {
                }


                // Connect and write time out after 10 seconds and reads after 30; a timeout
                // surfaces as IOException and leaves status "0".
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();


                Request request = new Request.Builder()
                        .url("https://payments-gateway.example/apisevices1/transferbank.php")
                        .post(postBody)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    ou_response = response.body().string().trim();
                    // "1" only means a body was read, whatever the HTTP code. parse runs here on
                    // the worker thread, and onPostExecute reads its fields after doInBackground
                    // returns.
                    status = "1";
                    response.body().close();
                    parse(ou_response);

                } catch (IOException e) {
                    e.printStackTrace();
                    status = "0";
                }

                return status;

            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // For example, {"error":"FAIL","error_code":"105"} shows a toast and re-enables
                // the button, while "FAIL" with code "102" opens the status dialog.
                if (s.equalsIgnoreCase("0") || status2 == null) {
                    Toast.makeText(TransferMoneyActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
                    Transfer.setClickable(true);
                }
                else if (status2.equalsIgnoreCase("OK") && Eroor_Code.equalsIgnoreCase("200")) {
                    Intent intent = new Intent(TransferMoneyActivity.this, Transferweb.class);
                    intent.putExtra("amount", StrAmount);
                    intent.putExtra("utxn", mTXNId);
                    // Transferweb appends the amount and utxn to its page address, and this screen
                    // finishes right after starting it.
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    TransferMoneyActivity.this.finish();
                }
                else if (status2.equalsIgnoreCase("FAIL") && (Eroor_Code.equalsIgnoreCase("101") || Eroor_Code.equalsIgnoreCase("105") || Eroor_Code.equalsIgnoreCase("106") || Eroor_Code.equalsIgnoreCase("100"))) {
                    Toast.makeText(TransferMoneyActivity.this, Massege, Toast.LENGTH_LONG).show();
                    Transfer.setClickable(true);
                }
                else {
                    DismissDialog(TransferMoneyActivity.this, Massege);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed after every branch, including when the try block throws.
            progress.dismiss();
        }
    }

}
