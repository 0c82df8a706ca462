/*
 * Shows the customer's offers in a one-column list. onCreate checks connectivity and starts
 * OfferAsyn. That task posts the customer id as JSON and passes the reply to parse on the
 * background thread. In onPostExecute it then builds an OfferAdapter or shows a toast. parse
 * fills the status, the message and five parallel offer arrays that the adapter reads. The Amount
 * intent extra is passed through to the adapter.
 */
package isdo.cashlessatm.offer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import isdo.cashlessatm.BaseActivity;
import isdo.cashlessatm.CheckInternetConnnection;
import isdo.cashlessatm.Progressbar;
import isdo.cashlessatm.R;
import isdo.cashlessatm.SessionManager;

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

public class OfferActivity extends BaseActivity {


    /**
     * Set by parse from the error, error_code and message fields; status1 stays null until a
     * reply is parsed.
     */
    String status1,Error_Code,Message;
    boolean connected;

    /**
     * Parallel arrays: index i of each one describes the same offer from the result array.
     */
    String[] id;
    String[] Offercode;
    String[] Description;
    String[] Criteria;
    String[] Percent;
    private GridLayoutManager lLayout;
    RecyclerView rView;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    SessionManager manager;

    Progressbar progress;
    CheckInternetConnnection Connection;
    RequestBody postBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_offer);
         progress=Progressbar.getInstance();
        Connection = new CheckInternetConnnection(this);
        // Without a connection no request is made; only a toast is shown and the list stays empty.
        connected = Connection.Checkconnection();
        manager=new SessionManager();
        if (connected) {
            new OfferAsyn().execute();
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }


    }




    // Loads the offers from the server
    private class OfferAsyn extends AsyncTask<String, Void, String> {
        private String our_response;
        private String status = "0";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(OfferActivity.this,"Please wait....");
        }

        @Override
        protected String doInBackground(String... params) {


            try
            {
                JSONObject js=new JSONObject();

                // The body is {"id": customer id}, with the id taken from SessionManager.getCustId
                // under the key custid.
                js.put("id",manager.getCustId(OfferActivity.this,"custid"));

                postBody = RequestBody.create(JSON, js.toString());
            }
            catch (JSONException e){}


            // Connect and write time out after 10 s and read after 20 s; a timeout arrives as an
            // IOException and yields status 0.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url("https://offers.example/apisevices1/Get_Offer.php").post(postBody).build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                // Status 1 only means a body arrived and is set before parsing; the server's
                // verdict is kept in status1.
                status = "1";
                response.body().close();
                parse(our_response);
            } catch (IOException e) {

                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {

            // The list is built only when the transport result and the server status both pass;
            // the status comparison ignores case.
            if (result.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status1)) {

                lLayout = new GridLayoutManager(OfferActivity.this, 1);
                lLayout.setOrientation(LinearLayoutManager.VERTICAL);
                rView = findViewById(R.id.recycler_view);
                rView.setNestedScrollingEnabled(false);
                rView.setHasFixedSize(true);
                rView.setLayoutManager(lLayout);
                OfferAdapter rcAdapter = new OfferAdapter(OfferActivity.this, id, Offercode, Description, Criteria, Percent,getIntent().getStringExtra("Amount"));
                rView.setAdapter(rcAdapter);


            }
            else if (result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status1) || result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status1)) {
                Toast.makeText(OfferActivity.this, Message, Toast.LENGTH_SHORT).show();
            } else if (result.equalsIgnoreCase("0")) {
                Toast.makeText(OfferActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
            }

           // The progress dialog is dismissed on every path.
           progress.dismiss();

        }

    }

    /**
     * Expects an object with error, error_code and message strings and a result array. A missing
     * field throws a JSONException, which is logged and leaves the remaining fields as they were.
     */
    public void parse(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray array = json.optJSONArray("result");
                status1=json.getString("error");
                Error_Code=json.getString("error_code");
                Message=json.getString("message");
                // Arrays are allocated to the result length only when error is exactly OK after
                // trimming; a bad element stops the loop and leaves later entries null.
                if (status1.trim().equals("OK")) {
                    try {
                        id = new String[array.length()];
                        Offercode = new String[array.length()];
                        Description = new String[array.length()];
                        Criteria = new String[array.length()];
                        Percent = new String[array.length()];

                        for (int i = 0; i < array.length(); i++) {
                            id[i] = array.getJSONObject(i).getString("id");
                            Offercode[i] = array.getJSONObject(i).getString("offercode");
                            Description[i] = array.getJSONObject(i).getString("discription");
                            Criteria[i] = array.getJSONObject(i).getString("criteria");
                            Percent[i] = array.getJSONObject(i).getString("per");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
