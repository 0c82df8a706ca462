/*
 * Loads a list of downloadable entries from a web service and shows them as a three-column grid
 * built by CuelinkAdapter. onCreate starts ApkListAsyn, which posts the stored customer id, IMEI
 * and token as JSON and calls parse on the background thread. parse fills the status fields and
 * appends URLList rows to arraylist, which onPostExecute then reads on the UI thread to build the
 * grid or show the server message. Typing in the search box passes the lowercased text to the
 * adapter's filter once the adapter exists.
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

public class DownloadApk extends BaseActivity {
    TextView Title;
    EditText editsearch;
    SessionManager manager;
    CheckInternetConnnection Connection;
    Progressbar progress;
    boolean connected;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    private GridLayoutManager lLayout;
    /**
     * Fields of the last parsed reply: status2 holds "error", Massege holds "Message" and
     * Error_Code holds "error_code". They stay null until parse reads them.
     */
    String status2;
    String Massege;
    String Error_Code;
    String[] Id;
    String[] Name;
    String[] URL;
    String[] Image;


    /**
     * Rows handed to the adapter. parse only appends, so every parse adds to what earlier ones
     * left.
     */
    ArrayList<URLList> arraylist = new ArrayList<>();
    CuelinkAdapter rcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_download_apk2);

        Title = findViewById(R.id.title);
        editsearch = findViewById(R.id.search);

        Title.setText("Download APK");

        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        progress = Progressbar.getInstance();

        new ApkListAsyn().execute();


        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = editsearch.getText().toString().toLowerCase();
                // The adapter only exists once the list has been loaded
                if (rcAdapter != null) {
                    rcAdapter.filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Fetches the list of downloadable APKs and shows it in a grid
    private class ApkListAsyn extends AsyncTask<String, Void, String> {
        private String status = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(DownloadApk.this, "Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", manager.getCustId(DownloadApk.this, "custid"));
                jsonObject.put("imei", manager.getIMEI(DownloadApk.this, "imei"));
                jsonObject.put("token", manager.getToken(DownloadApk.this, "token"));
                postBody = RequestBody.create(JSON, jsonObject.toString());
            } catch (JSONException e) {
            }
            // A stalled connect or write fails after 10 seconds and a stalled read after 30, each
            // with an IOException that sets status back to "0".
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url("https://service.example/apisevices1/Getdownloadapk.php").post(postBody).build();

            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                // "1" only means a body was read. It is set before parsing, so the server's own
                // verdict is judged later from status2 and Error_Code.
                status = "1";
                response.body().close();
                // Parsing runs here on the worker thread, so arraylist and the status fields are
                // filled before onPostExecute reads them.
                parse(ou_response);
            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            try {
                // Example: result "1" with error "OK" and error_code "200" builds the grid, while
                // FAIL with 101 or 105 only toasts Massege. Any other case, such as FAIL with 102
                // or a result of "0", just closes the dialog. Any exception thrown here, such as
                // from a status field that parse left unset, is printed and the screen stays
                // empty.
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK") && Error_Code.equals("200")) {
                    lLayout = new GridLayoutManager(DownloadApk.this, 3);
                    lLayout.setOrientation(GridLayoutManager.VERTICAL);
                    RecyclerView rView = findViewById(R.id.recycler_view);
                    // Nested scrolling is off, so the grid scrolls together with any enclosing
                    // scroll view.
                    rView.setNestedScrollingEnabled(false);
                    rView.setHasFixedSize(true);
                    rView.setLayoutManager(lLayout);
                    // The adapter is created only on success, which is what makes rcAdapter
                    // non-null for the search watcher.
                    rcAdapter = new CuelinkAdapter(DownloadApk.this, arraylist);

                    rView.setAdapter(rcAdapter);
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_Code.equalsIgnoreCase("101")) {
                    Toast.makeText(DownloadApk.this, Massege, Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_Code.equalsIgnoreCase("105")) {
                    Toast.makeText(DownloadApk.this, Massege, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress.dismiss();
        }
    }


    /**
     * Reads the reply's error, Message and error_code strings, and for OK/200 turns each object of
     * "result" into a URLList. Example: an array of two objects, each with id, name, link and
     * image, gives arrays of length 2 and adds two rows. A missing key throws JSONException, which
     * is printed. Values set before the failure remain.
     */
    public void parse(String response) {

        try {
            if (response != null){
                JSONObject jsonobject = new JSONObject(response);
                status2 = jsonobject.getString("error");
                Massege = jsonobject.getString("Message");
                Error_Code = jsonobject.getString("error_code");
                // optJSONArray gives null when "result" is absent or is not an array. It is read
                // only in the OK/200 branch.
                JSONArray jsonArray = jsonobject.optJSONArray("result");

                if (status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {
                    Id = new String[jsonArray.length()];
                    Name = new String[jsonArray.length()];
                    URL = new String[jsonArray.length()];
                    Image = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Id[i] = jsonArray.getJSONObject(i).getString("id");
                        Name[i] = jsonArray.getJSONObject(i).getString("name");
                        URL[i] = jsonArray.getJSONObject(i).getString("link");
                        Image[i] = jsonArray.getJSONObject(i).getString("image");
                        URLList wp = new URLList(Id[i], Name[i], URL[i], Image[i]);
                        arraylist.add(wp);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
