/*
 * Fetches the signed-in customer's beneficiary list from the server once, when the screen opens,
 * and shows it in a one-column RecyclerView together with the account limit. onCreate checks
 * connectivity and starts the Viewbeneficiary task, which posts the session details as JSON. It
 * then calls parse on the worker thread, which fills the status fields and the parallel
 * beneficiary arrays. onPostExecute picks what to show from those fields: the list, a dialog that
 * closes the screen when no beneficiary exists, or a toast with the server or error message.
 */
package isdo.cashlessatm;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewbeneficiaryActivity extends BaseActivity{
    /**
     * Created only when the list is shown, with a span count of 1, so it lays out a single
     * vertical column.
     */
    private GridLayoutManager lLayout;
    public  static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * parse fills these from the reply and onPostExecute reads them; when the request fails they
     * stay null.
     */
    String status2,Massege,Error_Code,Contact,limit,acError,accountexist,remitterid;
    /**
     * Parallel arrays where index i describes the same beneficiary in each, handed together to
     * BeneficiaryAdapter.
     */
    String[]BeneficiaryCode,BeneficiaryName,AccountNumber,
                IFSC,BeneficiaryType,AccountType,Active;
    /**
     * Starts as "1"; parse sets it to "0" only when error_code is 200 and acountexist is not
     * "null" but the status is not OK or the result list is empty.
     */
    String Value="1";

    //progressbar
    Progressbar progress;
    SessionManager manager;
    RequestBody postBody;
    CheckInternetConnnection Connection;
    boolean connected;
    ActivityHandler activityHandler;
    SpannableStringBuilder ssbuilder;
    TextView Acountlimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_viewbeneficiary);
        Acountlimit=findViewById(R.id.limit);

        Title.setText("Beneficiary List");
        manager = new SessionManager();
        Connection=new CheckInternetConnnection(this);
        activityHandler=new ActivityHandler(this);
        progress= Progressbar.getInstance();
        Contact = manager.getContact(this, "contact");

        // Connectivity is checked once on open; when offline no request is made and the helper's
        // dialog is shown.
        connected = Connection.Checkconnection();
        if (connected) {
            new Viewbeneficiary().execute();
        } else {
            activityHandler.DismissDialog(this, "No internet Connection");
        }







    }//OnCreate

    /**
     * Pulls the reply's status, message, code, account and limit fields into the activity and, for
     * a valid non-empty list, copies each beneficiary into the arrays.
     */
    public void parse(String jsonLine) {
        JSONObject jsonResponse =null;
        JSONArray jsonMainNode = null;
        try {
            if(jsonLine !=null) {
                jsonResponse = new JSONObject(jsonLine);
                status2= jsonResponse.getString("error");
                Massege= jsonResponse.getString("Message");
                Error_Code=jsonResponse.getString("error_code");

                // optJSONArray gives null when "result" is missing or not an array, so the length
                // checks below also cover that case.
                jsonMainNode = jsonResponse.optJSONArray("result");
                // These keys are read with getString, so a missing one throws JSONException and
                // skips everything after it, including the arrays.
                acError= jsonResponse.getString("Error");
                accountexist= jsonResponse.getString("acountexist");
                remitterid= jsonResponse.getString("remitterid");
                limit= jsonResponse.getString("limit");



                // The literal text "null" is compared, which is how a JSON null reads through
                // getString.
                if(Error_Code.equalsIgnoreCase("200") && !accountexist.equalsIgnoreCase("null") ) {
                    if(status2.equalsIgnoreCase("OK") && jsonMainNode != null && jsonMainNode.length() > 0){
                            BeneficiaryCode = new String[jsonMainNode.length()];
                            BeneficiaryName = new String[jsonMainNode.length()];
                            AccountNumber = new String[jsonMainNode.length()];
                            BeneficiaryType = new String[jsonMainNode.length()];
                            AccountType = new String[jsonMainNode.length()];
                            IFSC = new String[jsonMainNode.length()];
                            Active = new String[jsonMainNode.length()];
                            // Only name, id, account, ifsc and status are read from each entry;
                            // BeneficiaryType and AccountType are sized but not filled here.
                            for (int i = 0; i < jsonMainNode.length(); i++) {

                                BeneficiaryName[i] = jsonMainNode.getJSONObject(i).getString("name");
                                BeneficiaryCode[i] = jsonMainNode.getJSONObject(i).getString("id");
                                AccountNumber[i] = jsonMainNode.getJSONObject(i).getString("account");
                                IFSC[i] = jsonMainNode.getJSONObject(i).getString("ifsc");
                                Active[i] = jsonMainNode.getJSONObject(i).getString("status");
                            }
                    }else {
                      Value="0";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The dialog is not cancelable, so tapping the cancel image is the only way out; it also
     * finishes the activity, leaving the screen.
     */
    public void DismissDialog(Context activity, String Message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView textView = dialog.findViewById(R.id.text_dialog);
        textView.setText(Message);
        ImageView dialogButton = dialog.findViewById(R.id.cancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Posts one beneficiary lookup; its result string is "1" when any reply arrived and "0" on
     * IOException.
     */
    private class Viewbeneficiary extends AsyncTask<String, Void, String> {
        private String ou_response,status="0";

        @Override
        protected void onPreExecute() {

            progress.ShowProgressbar(ViewbeneficiaryActivity.this, "Please wait...");//Show progressProgressbarPopup
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();

                // Identity fields are read from SessionManager; the fixed "BE" entry is sent as
                // is.
                jsonObject.put("id", manager.getCustId(ViewbeneficiaryActivity.this, "custid"));
                jsonObject.put("username",manager.getCustName(ViewbeneficiaryActivity.this,"custname"));
                jsonObject.put("contact", manager.getContact(ViewbeneficiaryActivity.this,"contact"));
                jsonObject.put("imei", manager.getIMEI(ViewbeneficiaryActivity.this,"imei"));
                jsonObject.put("token", manager.getToken(ViewbeneficiaryActivity.this,"token"));
                jsonObject.put("BE","BE");

                // postBody is a field, so it is built here and read by the request builder below
                // on the same thread.
                postBody = RequestBody.create(JSON, jsonObject.toString());
            } catch (JSONException e1) {

            }
            // Connect and write give up after 10 seconds and reading after 30; a timeout arrives
            // as an IOException and leaves status at "0".
            OkHttpClient client = new OkHttpClient.Builder()
                                        .connectTimeout(10, TimeUnit.SECONDS)
                                        .writeTimeout(10, TimeUnit.SECONDS)
                                        .readTimeout(30, TimeUnit.SECONDS)
                                        .build();
            // building your request here

            Request request = new Request.Builder()
                    .url("https://wallet-api.example/apisevices1/Requestcheckuser.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                ou_response =response.body().string();
                ou_response = ou_response.trim();
                // Any HTTP response counts as success here, whatever its code.
                status="1";
                response.body().close();

                parse(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status="0";
            }
            return status;

        }

        protected void onPostExecute(String s) {
            try {
                // The list is shown only when the call succeeded, status is OK, Value is still
                // "1", the code is 200 and a limit was returned.
                if (s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Value.equals("1") && Error_Code.equals("200") && !limit.equals("null")) {

                    lLayout = new GridLayoutManager(ViewbeneficiaryActivity.this, 1);
                    lLayout.setOrientation(LinearLayoutManager.VERTICAL);
                    RecyclerView rView = findViewById(R.id.recycler_view);
                    rView.setNestedScrollingEnabled(false);
                    rView.setHasFixedSize(true);
                    rView.setLayoutManager(lLayout);
                    // The remitter id and limit go to the adapter along with the arrays filled by
                    // parse.
                    rView.setAdapter(new BeneficiaryAdapter(ViewbeneficiaryActivity.this,remitterid,limit,BeneficiaryCode,BeneficiaryName,BeneficiaryType,AccountNumber, AccountType, IFSC, Active));

                    Acountlimit.setText("Account Limit - Rs. "+limit);




                } else if (Value.equals("0")) {
                    DismissDialog(ViewbeneficiaryActivity.this,"No beneficiary added");
                } else if (s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(ViewbeneficiaryActivity.this, Massege, Toast.LENGTH_LONG).show();
                } else if (limit.equals("null") && (!Error_Code.equalsIgnoreCase("101") || !Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(ViewbeneficiaryActivity.this, Massege, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ViewbeneficiaryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Dismissed on every path, including after the catch.
            progress.dismiss();

        }
    }


}
