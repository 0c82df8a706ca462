/*
 * Fetches the signed-in customer's transfer history and shows it as a list. onCreate starts
 * Transhistory, which posts the stored id, IMEI and token as JSON. parse fills eleven parallel
 * arrays from the reply's result array on the background thread. onPostExecute then builds the
 * RecyclerView with a TransAdapter on the main thread, but only for an OK reply with code 200. A
 * FAIL with code 101 or 105 shows the server message; every other outcome shows nothing beyond
 * closing the progress indicator.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class TransactionHistory extends BaseActivity {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    boolean connected;
    String Massege,status2,Error_Code;
    private GridLayoutManager lLayout;
    CheckInternetConnnection Connection;
    Progressbar progress;
    SessionManager manager;

    /**
     * These are filled by parse with one entry per element of result, so index i in every array
     * describes the same transfer.
     */
    String[] BeneficiaryName,BeneficiaryCode,BContact,AccountNumber,AccountType,IFSC,TransType,Reinitiat,MemberId,Ammount,TStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_transaction_history);
        Title.setText("Transaction History");

        manager = new SessionManager();
        Connection= new CheckInternetConnnection(TransactionHistory.this);
        progress=Progressbar.getInstance();


        // The request starts on every onCreate, so a recreated activity fetches the history again.
        new Transhistory().execute();
    }
    public void  parse(String response){
        JSONArray jsonArray;
        if (response != null) {
            try {
                JSONObject jso= new JSONObject(response);
                status2 = jso.getString("error");
                Massege = jso.getString("Message");
                Error_Code = jso.getString("error_code");
                // The arrays are replaced only when error is "OK" and error_code is "200".
                // Otherwise they keep their previous contents.
                jsonArray = jso.optJSONArray("result");
                if(status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200"))
                {

                    // Each array is sized to the result length. An empty result gives zero-length
                    // arrays and an empty list.
                    BeneficiaryCode=new String[jsonArray.length()];
                    BeneficiaryName=new String[jsonArray.length()];
                    BContact=new String[jsonArray.length()];
                    AccountNumber=new String[jsonArray.length()];
                    AccountType=new String[jsonArray.length()];
                    IFSC=new String[jsonArray.length()];
                    TransType=new String[jsonArray.length()];
                    Reinitiat=new String[jsonArray.length()];
                    MemberId=new String[jsonArray.length()];
                    Ammount=new String[jsonArray.length()];
                    TStatus=new String[jsonArray.length()];

                    // Each field is read with getString. A missing key throws JSONException and
                    // ends the loop, so the entries from that element on stay null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BeneficiaryName[i]= jsonArray.getJSONObject(i).getString("bname");
                        BeneficiaryCode[i]= jsonArray.getJSONObject(i).getString("bcode");
                        BContact[i]= jsonArray.getJSONObject(i).getString("bcontact");
                        AccountNumber[i]= jsonArray.getJSONObject(i).getString("acno");
                        AccountType[i]= jsonArray.getJSONObject(i).getString("actype");
                        IFSC[i]= jsonArray.getJSONObject(i).getString("ifsc");
                        TransType[i]= jsonArray.getJSONObject(i).getString("transtype");
                        Reinitiat[i]= jsonArray.getJSONObject(i).getString("reinitiate");
                        MemberId[i]= jsonArray.getJSONObject(i).getString("mid");
                        Ammount[i]= jsonArray.getJSONObject(i).getString("ammount");
                        TStatus[i]= jsonArray.getJSONObject(i).getString("status");
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs once per onCreate. It returns "1" when a response body was read and "0" on an
     * IOException, which is separate from the server's own error fields.
     */
    private class Transhistory extends AsyncTask<String,Void,String> {
        private String status="0",ou_response;


        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(TransactionHistory.this,"Please wait...");
            status="0";
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject jso = null;
            try {
                // Here we create Json Data to send on server

                jso = new JSONObject();
                // The body carries only the session's customer id, IMEI and token. The server
                // works out the history from these.
                jso.put("id", manager.getCustId(TransactionHistory.this, "custid"));
                jso.put("imei", manager.getIMEI(TransactionHistory.this, "imei"));
                jso.put("token", manager.getToken(TransactionHistory.this, "token"));
                postBody = RequestBody.create(JSON, jso.toString());

            } catch (JSONException e) {
            }
            // Here We Call Api & Got the response
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://backend.example/apisevices1/get_trans_history.php")
                    .post(postBody)
                    .build();
            Response response =null;
            try {
                // This blocks the background thread, with the same 10-second connect and write and
                // 30-second read timeouts as the re-transfer request.
                response = client.newCall(request).execute();
                //Here We got response on String
                ou_response=response.body().string().trim();
                status="1";
                response.body().close();

                // parse runs here, so the arrays are complete before onPostExecute hands them to
                // the adapter on the main thread.
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                status="0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            try {
                // If the body was read but parse failed before setting status2, the call on null
                // throws NullPointerException. The catch below only logs it, so no list and no
                // message appear.
                if(s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_Code.equals("200"))
                {

                    // A grid with one column in vertical orientation lays the rows out as a single
                    // vertical list.
                    lLayout = new GridLayoutManager(TransactionHistory.this, 1);
                    lLayout.setOrientation(GridLayoutManager.VERTICAL);
                    RecyclerView rView = findViewById(R.id.recycler_view);
                    rView.setNestedScrollingEnabled(false);
                    rView.setHasFixedSize(true);
                    rView.setLayoutManager(lLayout);

                    // The arrays are passed in the constructor's order, with codes before names.
                    // Swapping them would show codes in the name field.
                    TransAdapter rcAdapter = new TransAdapter(TransactionHistory.this, BeneficiaryCode,BeneficiaryName,BContact,AccountNumber,AccountType,IFSC,TransType,Reinitiat,MemberId,Ammount,TStatus);
                    rView.setAdapter(rcAdapter);
                }
                else
                if(s.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && ( Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105")))
                {
                    Toast.makeText(TransactionHistory.this,Massege, Toast.LENGTH_LONG).show();

                }
            }
            catch (Exception e) { e.printStackTrace();}
            progress.dismiss();
        }
    }
}
