/*
 * Collects a new beneficiary's bank details, validates them on the device, posts them to the
 * add-beneficiary service, then passes the returned beneficiary id to OTPActivity for
 * confirmation. On creation it first runs CheckuserExist, and parseCheckUser stores that reply,
 * including the remitter id that the later add request sends. Radio-group listeners keep the
 * chosen account and transfer types in string fields. The add button checks every input in a fixed
 * order, and Addbeneficiary runs only when all checks pass and a connection exists. Both
 * background tasks write the same status2, Error_Code and Message fields and the shared postBody,
 * so each reader sees whichever reply was parsed last.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddbeneficiaryActivity extends BaseActivity {

    EditText Contact,Beneficiaryname,Bankname,Accountno,Reaccountno,IFSCcode,Address;
    /**
     * The Str fields hold the form values captured on each add click, and Addbeneficiary reads
     * them later on a worker thread. remitter is set only by parseCheckUser, and only when that
     * reply's code is 200.
     */
    String StrBeneficiaryname,StrContact,StrAccountno,StrReaccountno,StrIFSCcode,StrBankname,StrAddress,remitter;
    Button add;
    SessionManager manager;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    CheckInternetConnnection Connection;
    boolean connected;
    ActivityHandler activityHandler;
    /**
     * Reply fields filled by parseCheckUser and parse. acError and beneficiaryid are set only by
     * parse on a 200 code, so they stay null until an add reply with code 200 arrives.
     */
    String status2,Error_Code,Message,acError,beneficiaryid;
    Progressbar progress;
    SpannableStringBuilder ssbuilder;
    RadioGroup Actype,TrasType;
    /**
     * Each stays empty until a radio button in its group is checked, and the add click treats
     * empty as no selection.
     */
    String StrActype = "",StrTrasType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_addbeneficiary);


        Title.setText("Add Beneficiary");

        Contact = findViewById(R.id.contact);
        Beneficiaryname = findViewById(R.id.beneficiaryname);
        Bankname = findViewById(R.id.bankname);
        Accountno = findViewById(R.id.acountno);
        Reaccountno = findViewById(R.id.racountno);
        IFSCcode = findViewById(R.id.ifsccode);
        Address = findViewById(R.id.address);
        Actype = findViewById(R.id.actype);
        TrasType = findViewById(R.id.transtype);

        add=findViewById(R.id.createaccount);

        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();

        // Prefills the contact field from the session, the same value CheckuserExist sends.
        Contact.setText(manager.getContact(AddbeneficiaryActivity.this, "contact"));

        // Runs once per creation, before any add click. If its reply is not code 200, remitter
        // stays null, and JSONObject.put with a null value drops the key, so the add request then
        // carries no remitter entry.
        new CheckuserExist().execute();

        //Acctype
        Actype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Reads the checked id from the group again instead of using checkedId, then
                // stores that button's visible label as the account type sent to the server.
                int selectedId = Actype.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                StrActype = radioButton.getText().toString();

            }
        });

        TrasType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                int selectedId = TrasType.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                StrTrasType = radioButton.getText().toString();

            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                connected = Connection.Checkconnection();
                // The name is upper-cased before both validation and sending, so a lower-case
                // entry is posted in capitals.
                StrBeneficiaryname = Beneficiaryname.getText().toString().toUpperCase();
                StrContact = Contact.getText().toString();
                StrAccountno = Accountno.getText().toString();
                StrReaccountno = Reaccountno.getText().toString();
                StrIFSCcode = IFSCcode.getText().toString();
                StrAddress = Address.getText().toString();
                StrBankname = Bankname.getText().toString();

                // Checks run top to bottom and only the first failure is reported. It sets an
                // error on that field and focuses it, except that the two radio-group checks show
                // a toast instead. Example: every field filled, account 1234 and re-entry 1243
                // stops at the mismatch branch, with the error on the re-entry field.
                if (StrContact.equals("")) {
                    ssbuilder = activityHandler.SetEmptymessage("10 digit beneficiary No Required");
                    Contact.setError(ssbuilder);
                    Contact.requestFocus();
                }else if (StrBeneficiaryname.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Beneficiary name Required");
                    Beneficiaryname.setError(ssbuilder);
                    Beneficiaryname.requestFocus();
                }else if (StrBankname.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Bank name Required");
                    Bankname.setError(ssbuilder);
                    Bankname.requestFocus();
                }else if(StrTrasType.equalsIgnoreCase("")){
                    Toast.makeText(AddbeneficiaryActivity.this,"Select transaction type",Toast.LENGTH_LONG).show();
                    TrasType.requestFocus();
                }else if(StrAccountno.equalsIgnoreCase("")){
                    ssbuilder = activityHandler.SetEmptymessage("Account no Required");
                    Accountno.setError(ssbuilder);
                    Accountno.requestFocus();
                }else if(StrReaccountno.equalsIgnoreCase("")){
                    ssbuilder = activityHandler.SetEmptymessage("Re-Account no Required");
                    Reaccountno.setError(ssbuilder);
                    Reaccountno.requestFocus();
                }else if(!StrReaccountno.equalsIgnoreCase(StrAccountno)){
                    ssbuilder = activityHandler.SetEmptymessage("Account no not match");
                    Reaccountno.setError(ssbuilder);
                    Reaccountno.requestFocus();
                }else if (StrActype.equalsIgnoreCase("")) {
                    Toast.makeText(AddbeneficiaryActivity.this,"Select AC type",Toast.LENGTH_LONG).show();
                }else if(StrIFSCcode.equalsIgnoreCase("")){
                    ssbuilder = activityHandler.SetEmptymessage("IFSC code Required");
                    IFSCcode.setError(ssbuilder);
                    IFSCcode.requestFocus();
                }else if (StrAddress.equalsIgnoreCase("")) {
                    ssbuilder = activityHandler.SetEmptymessage("Bank Address Required");
                    Address.setError(ssbuilder);
                    Address.requestFocus();
                }else{
                    // connected was sampled at the start of this click, before validation. With no
                    // connection the handler's dialog reports it and no request is made.
                    if (connected) {
                        new Addbeneficiary().execute();
                    } else {
                        activityHandler.DismissDialog(AddbeneficiaryActivity.this, "No internet Connection");
                    }
                }
            }
        });



    }

    /**
     * Posts the beneficiary form and, on a confirmed reply, moves to OTPActivity. Its result
     * string is "1" when a response body was read and "0" on an I/O failure.
     */
    private class Addbeneficiary extends AsyncTask<String, Void, String> {

        String status = "0", ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(AddbeneficiaryActivity.this, "Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {

            try
            {
                // The session id, IMEI and token identify the caller. The form values come from
                // the last add click, and remitter comes from the check-user reply.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", manager.getCustId(AddbeneficiaryActivity.this,"custid"));
                jsonObject.put("contact", StrContact);
                jsonObject.put("imei", manager.getIMEI(AddbeneficiaryActivity.this, "imei"));
                jsonObject.put("token", manager.getToken(AddbeneficiaryActivity.this, "token"));
                jsonObject.put("Beneficiaryname", StrBeneficiaryname);
                jsonObject.put("Accountno", StrAccountno);
                jsonObject.put("IFSCcode", StrIFSCcode);
                jsonObject.put("Bankname", StrBankname);
                jsonObject.put("Address", StrAddress);
                jsonObject.put("Actype", StrActype);
                jsonObject.put("remitter", remitter);
                jsonObject.put("TrasType", StrTrasType);

                // A JSONException here is swallowed and leaves postBody as it was, which may still
                // be the body built by CheckuserExist.
                postBody = RequestBody.create(JSON, jsonObject.toString());
            }
            catch (JSONException e) {
            }

            // Connect and write time out after 10 seconds and reads after 20. A timeout surfaces
            // as IOException and yields status "0".
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/addbeneficiary.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                // status becomes "1" once a body is read, before parsing. A body that is not valid
                // JSON still returns "1", with the reply fields unchanged.
                status = "1";
                response.body().close();
                parse(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // All three must hold: a body was read, error is "OK" and the code is "200".
                // Inside, the server's Error value decides: "0" means added, and anything else
                // shows Message. A null status2 or acError throws here, the catch below swallows
                // it, and the progress bar is still dismissed.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {


                    if (acError.equalsIgnoreCase("0")){

                        // Carries the contact, the new beneficiary id and the remitter id to the
                        // OTP screen. forotp "A" tags this flow, and finish removes this form from
                        // the back stack.
                        Intent x = new Intent(AddbeneficiaryActivity.this, OTPActivity.class);

                        x.putExtra("Contact", StrContact);
                        x.putExtra("beneficiaryid", beneficiaryid);
                        x.putExtra("remitter", remitter);
                        x.putExtra("forotp", "A");
                        startActivity(x);
                        progress.dismiss();
                        finish();

                    }
                    else {
                        activityHandler.DismissDialog(AddbeneficiaryActivity.this, Message);
                        Toast.makeText(AddbeneficiaryActivity.this, Message, Toast.LENGTH_SHORT).show();
                    }

                }

                // a FAIL answer with code 101 or 105 shows no message
                else if (!result.equalsIgnoreCase("1") || !status2.equalsIgnoreCase("FAIL") || !Error_Code.equalsIgnoreCase("101") && !Error_Code.equalsIgnoreCase("105")){
                    // Example: result "1", error "FAIL" and code "500" makes the last disjunct
                    // true and shows this toast. A network failure, result "0", shows it too.
                    Toast.makeText(AddbeneficiaryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every path, including after the catch, so on the OTP path dismiss is called
            // twice.
            progress.dismiss();
        }

    }

    /**
     * Reads the check-user reply into the shared status fields, and only a 200 code also yields
     * remitterid. A missing key throws JSONException, which is printed and leaves every field
     * after it unchanged.
     */
    public void parseCheckUser(String data) {

        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                status2 = jsonObject.getString("error");
                Error_Code = jsonObject.getString("error_code");
                Message = jsonObject.getString("Message");

                if (Error_Code.equalsIgnoreCase("200")){

                    remitter = jsonObject.getString("remitterid");

                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same layout as parseCheckUser, but a 200 reply also carries Error, the per-request result
     * that onPostExecute tests against "0", and the new beneficiaryid.
     */
    public void parse(String data) {

        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                status2 = jsonObject.getString("error");
                Error_Code = jsonObject.getString("error_code");
                Message = jsonObject.getString("Message");

                if (Error_Code.equalsIgnoreCase("200")){
                    acError = jsonObject.getString("Error");
                    beneficiaryid = jsonObject.getString("beneficiaryid");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a title-less dialog with msg. Because it is not cancelable, back press cannot close
     * it, and only the cancel image dismisses it, which also finishes the activity.
     */
    public void DismissDialog(final Activity activity, String msg){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);
        ImageView imageView = dialog.findViewById(R.id.cancel);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Sends the session's customer id, contact, IMEI and token to the check-user service and lets
     * parseCheckUser store the reply. Its outcome matters only through remitter and the shared
     * status fields.
     */
    private class CheckuserExist extends AsyncTask<String, Void, String> {

        String status = "0", ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(AddbeneficiaryActivity.this, "Checking user account..");
        }

        @Override
        protected String doInBackground(String... params) {

            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", manager.getCustId(AddbeneficiaryActivity.this, "custid"));
                jsonObject.put("contact", manager.getContact(AddbeneficiaryActivity.this, "contact"));
                jsonObject.put("imei", manager.getIMEI(AddbeneficiaryActivity.this, "imei"));
                jsonObject.put("token", manager.getToken(AddbeneficiaryActivity.this, "token"));

                // Builds into the same postBody field that Addbeneficiary later overwrites.
                postBody = RequestBody.create(JSON, jsonObject.toString());
            }
            catch (JSONException e) {
            }

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/Requestcheckuser.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                status = "1";
                response.body().close();
                parseCheckUser(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only hides the progress bar: no message is shown for this check, whatever the
            // result.
            progress.dismiss();
        }

    }

}
