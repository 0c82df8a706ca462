/*
 * Shows the signed-in customer's transaction history as a list, with All, Debit and Credit buttons
 * that set a filter code and refetch. Each fetch runs PaymentHistoryAsyn: it posts the customer id
 * and filter to the history endpoint on a background thread and passes the reply to parse. parse
 * fills ten parallel arrays and status1 on the activity. onPostExecute then reads those fields on
 * the UI thread and either builds a PaymentHistoryAdapter over them or shows the no-result text or
 * an error toast. Every fetch first checks connectivity and does not start when offline.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {
    boolean connected;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;

    SessionManager manager;
    Progressbar progress;
    private GridLayoutManager lLayout;
    TextView Noresult;
    SpannableStringBuilder ssbuilder;
    /**
     * Parallel arrays written by parse: index i in every array describes the same transaction, and
     * all ten are handed to the adapter together.
     */
    String[] RMC,SMC,Txnid,CustContact,Status,Amount,RNumber,OpName,TxnType,Time;
    RequestBody postBody;
    /**
     * status1 holds the reply's "error" field as set by parse, and onPostExecute branches on it.
     */
    String status, status1;
    TextView All,Debit,Credit;
    /**
     * Filter code posted as "Tnxtype": "A" for all, "D" for debit, "C" for credit; it starts as
     * "A" so the first load shows everything.
     */
    String TnxType="A";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_main);
        Title.setText("Transaction History");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        Noresult = findViewById(R.id.noresult);
        All=findViewById(R.id.all);
        Debit=findViewById(R.id.debit);
        Credit=findViewById(R.id.credit);

        // The first load uses the default "A" filter; when offline the activity's ActivityHandler
        // dialog is shown instead of fetching.
        connected = Connection.Checkconnection();
        if (connected) {
            new PaymentHistoryAsyn().execute();
        } else {
            activityHandler.DismissDialog(this, "No internet Connection");
        }
       // All three buttons follow the same pattern: set TnxType first, because doInBackground
       // reads the field when it builds the form body, then start a new fetch that replaces the
       // list.
       All.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               TnxType="A";
               connected = Connection.Checkconnection();
               if(connected){
                   new PaymentHistoryAsyn().execute();
               }
               else{
                   Toast.makeText(PaymentHistoryActivity.this,"No internet Connection", Toast.LENGTH_SHORT).show();
               }
           }
       });
        Debit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TnxType="D";
                connected = Connection.Checkconnection();
                if(connected){
                    new PaymentHistoryAsyn().execute();
                }
                else{
                    Toast.makeText(PaymentHistoryActivity.this,"No internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TnxType="C";
                connected = Connection.Checkconnection();
                if(connected){
                    new PaymentHistoryAsyn().execute();
                }
                else{
                    Toast.makeText(PaymentHistoryActivity.this,"No internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private class PaymentHistoryAsyn extends AsyncTask<String, Void, String> {

        /**
         * status is "1" once an HTTP reply body was read and "0" on an I/O failure; whether the
         * server reported success is tracked separately in status1.
         */
        private String status = "0", our_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(PaymentHistoryActivity.this, "Please wait....");

        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            postBody = new FormBody.Builder()
                    .add("Custid", manager.getCustId(PaymentHistoryActivity.this, "custid"))
                    .add("Tnxtype", TnxType)
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/get_Transaction_History.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // The body is read once and trimmed before parsing; status becomes "1" even if the
                // JSON later fails to parse.
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();
                // parse runs here on the worker thread, so the arrays and status1 are ready before
                // onPostExecute reads them.
                parse(our_response);
            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // The list is shown only when both the transport succeeded ("1") and the server said
            // "OK", compared without case.
            if (result.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status1)) {
                // A one-column vertical grid lays the rows out as a plain list.
                lLayout = new GridLayoutManager(PaymentHistoryActivity.this, 1);
                lLayout.setOrientation(GridLayoutManager.VERTICAL);
                RecyclerView rView = findViewById(R.id.recycler_view);
                rView.setNestedScrollingEnabled(false);
                rView.setHasFixedSize(true);
                rView.setLayoutManager(lLayout);
                rView.setAdapter(new PaymentHistoryAdapter(PaymentHistoryActivity.this,
                        RMC,SMC,Txnid,CustContact,Status,Amount,RNumber,OpName,TxnType,Time));
                rView.setVisibility(View.VISIBLE);
                Noresult.setVisibility(View.GONE);

            } else if (result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status1) ||
                    result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status1)) {
                Noresult.setVisibility(View.VISIBLE);
                findViewById(R.id.recycler_view).setVisibility(View.GONE);
            } else {
                Toast.makeText(PaymentHistoryActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
                findViewById(R.id.recycler_view).setVisibility(View.GONE);
            }
            progress.dismiss();
        }
    }

    public void parse(String k) {
        // Reset first so an "OK" left over from an earlier fetch cannot make a failed parse look
        // successful.
        status1 = null;
        if (k != null) {
            try {
                // If the text is not a JSON object, the exception leaves status1 null and
                // onPostExecute shows the server-error toast.
                JSONObject j = new JSONObject(k);
                status1 = j.getString("error");
                JSONArray array = j.optJSONArray("result");
                // The arrays are reallocated only for an "OK" reply; for example, a result array
                // of 3 objects yields ten arrays of length 3 and a three-row list.
                if (status1.equalsIgnoreCase("OK")) {
                    RMC = new String[array.length()];
                    SMC = new String[array.length()];
                    Txnid = new String[array.length()];
                    CustContact = new String[array.length()];
                    Status = new String[array.length()];
                    Amount = new String[array.length()];
                    RNumber = new String[array.length()];
                    OpName = new String[array.length()];
                    TxnType = new String[array.length()];
                    Time = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        array.optJSONObject(i);
                        RMC[i] = array.getJSONObject(i).getString("rmc");
                        SMC[i] = array.getJSONObject(i).getString("smc");
                        CustContact[i] = array.getJSONObject(i).getString("custcontact");
                        Txnid[i] = array.getJSONObject(i).getString("txnid");
                        // Status is lowercased and OpName and TxnType uppercased, and the adapter
                        // compares all of them without case.
                        Status[i] = array.getJSONObject(i).getString("status").toLowerCase();
                        Amount[i] = array.getJSONObject(i).getString("amount");
                        RNumber[i] = array.getJSONObject(i).getString("rnumber");
                        OpName[i] = array.getJSONObject(i).getString("opname").toUpperCase();
                        TxnType[i] = array.getJSONObject(i).getString("txntype").toUpperCase();
                        Time[i] = array.getJSONObject(i).getString("time");

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }


}
