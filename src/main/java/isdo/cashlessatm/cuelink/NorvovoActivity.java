/*
 * Loads the customer's shop links and shows them in a three-column searchable grid. shopingurl
 * posts the session id, imei and token, and parse turns the reply's "result" array into URLList
 * entries in arraylist. After a successful reply, onPostExecute attaches a CuelinkAdapter over
 * that same list. The search box's watcher then filters through that adapter.
 */
package isdo.cashlessatm.cuelink;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import isdo.cashlessatm.BaseActivity;
import isdo.cashlessatm.CheckInternetConnnection;
import isdo.cashlessatm.Progressbar;
import isdo.cashlessatm.R;
import isdo.cashlessatm.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NorvovoActivity extends BaseActivity {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    SessionManager manager;
    CheckInternetConnnection Connection;
    boolean connected;
    Progressbar progress;
    RequestBody postBody;
    RecyclerView rView;
    String status2, Massege, Error_Code;
    TextView Title;
    String[] Id;
    String[] Name;
    String[] URL;
    String[] Image;
    private GridLayoutManager lLayout;
    CuelinkAdapter rcAdapter;
    EditText editsearch;
    /**
     * Filled by parse on the worker thread, then handed to the adapter, whose filter clears and
     * refills this same list.
     */
    ArrayList<URLList> arraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_norvovo_application);
        rView = findViewById(R.id.recycler_view);
        Title = findViewById(R.id.title);
        editsearch = findViewById(R.id.search);
        Title.setText("Shop Now");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        progress = Progressbar.getInstance();
        // The list request starts at once; the search listener below only takes effect after the
        // adapter has been attached.
        new shopingurl().execute();
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is lowercased here and again inside filter, so both give the same
                // result.
                String text = editsearch.getText().toString().toLowerCase();
                // The adapter exists only after the list has loaded
                if (rcAdapter != null) {
                    rcAdapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fetches the shop list; its success branch is the only place the adapter is created.
     */
    private class shopingurl extends AsyncTask<String, Void, String> {
        private String status = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(NorvovoActivity.this, "Please wait...");
        }

        @Override
        protected String doInBackground(String... filename) {

            try {
                JSONObject json = new JSONObject();
                json.put("id", manager.getCustId(NorvovoActivity.this, "custid"));
                json.put("imei", manager.getIMEI(NorvovoActivity.this, "imei"));
                json.put("token", manager.getToken(NorvovoActivity.this, "token"));
                postBody = RequestBody.create(JSON, json.toString());
            } catch (JSONException e) {
            }
            // Same client settings as the KYC requests, except the read timeout is 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).
                            build();

            Request request = new Request.Builder()
                    .url("https://payapi.example/apisevices1/Getshopurl.php")
                    .post(postBody)
                    .build();

            // status "1" means a body arrived; whether the list loaded depends on the "error" and
            // "error_code" fields that parse stores.
            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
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
        protected void onPostExecute(String status) {
            progress.dismiss();
            try {
                // Only OK with exactly "200" builds the grid; FAIL with 101 or 105 shows the
                // server's message, and any other outcome leaves the screen empty.
                if (status.equalsIgnoreCase("1")
                        && status2.equalsIgnoreCase("OK")
                        && Error_Code.equals("200")) {
                    // Three columns with vertical scrolling; nested scrolling is off and the fixed
                    // size is set before the adapter is attached.
                    lLayout = new GridLayoutManager(NorvovoActivity.this, 3);
                    lLayout.setOrientation(GridLayoutManager.VERTICAL);
                    rView.setNestedScrollingEnabled(false);
                    rView.setHasFixedSize(true);
                    rView.setLayoutManager(lLayout);
                    rcAdapter = new CuelinkAdapter(NorvovoActivity.this, arraylist);
                    rView.setAdapter(rcAdapter);
                } else if (status.equalsIgnoreCase("1")
                        && status2.equalsIgnoreCase("FAIL")
                        && (Error_Code.equalsIgnoreCase("101") || Error_Code.equalsIgnoreCase("105"))) {
                    Toast.makeText(NorvovoActivity.this, Massege, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }

    /**
     * Stores the status fields and, only for OK with 200, reads each "result" item into the
     * parallel arrays and a URLList appended to arraylist. A missing key ends the loop through the
     * logged JSONException, keeping the entries already added.
     */
    public void parse(String response_data) {
        if (response_data != null) {
            JSONObject responseObj = null;
            try {
                responseObj = new JSONObject(response_data);
                status2 = responseObj.getString("error");
                Massege = responseObj.getString("Message");
                Error_Code = responseObj.getString("error_code");
                JSONArray result = responseObj.optJSONArray("result");
                if (status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {
                    // The arrays are sized to the result count; an empty array gives zero-length
                    // arrays and no entries.
                    Id = new String[result.length()];
                    Name = new String[result.length()];
                    URL = new String[result.length()];
                    Image = new String[result.length()];
                    // The bound is length minus one, inclusive, so for 3 items i takes the values
                    // 0, 1 and 2.
                    for (int i = 0; i <= result.length() - 1; i++) {
                        Id[i] = result.getJSONObject(i).getString("id");
                        Name[i] = result.getJSONObject(i).getString("name");
                        URL[i] = result.getJSONObject(i).getString("link");
                        Image[i] = result.getJSONObject(i).getString("image");
                        // The server's "link" key becomes the entry's URL, which the adapter shows
                        // and opens on tap.
                        URLList wp = new URLList(Id[i], Name[i], URL[i], Image[i]);
                        arraylist.add(wp);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

}
