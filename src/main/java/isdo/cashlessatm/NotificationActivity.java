/*
 * Loads a list of notifications from a server and shows them in a single-column list, or a
 * no-result message when the server reports none. onCreate checks the connection once and starts
 * NotificationAsyn. Its doInBackground fetches the body with a GET request and calls parse. parse
 * fills the four parallel arrays and status1, which onPostExecute then reads on the UI thread to
 * pick the list, the no-result view or an error toast. AsyncTask runs onPostExecute only after
 * doInBackground returns, so the fields are filled before they are read.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

    private GridLayoutManager lLayout;
    /**
     * Parallel arrays sized by parse from the "result" array, so index i in each of them describes
     * the same server entry; they stay null until a response with error "OK" is parsed.
     */
    String[] id, Image,Name,Post;
    TextView Noresult;
    /**
     * Holds the trimmed-before-compare "error" value of the last response, or "FAIL" when its
     * entries could not be read; stays null if no response was parsed, and then onPostExecute
     * shows neither the list nor the no-result view.
     */
    String   status1;
    Progressbar progress;
    CheckInternetConnnection Connection;
    RequestBody postBody;
    ActivityHandler activityHandler;
    boolean connected;
    SessionManager manager;
    String status;

    /*
     * Sets up the screen and starts loading notifications when a connection is available.
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_notification);
        Title.setText("Notification");
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        Noresult = findViewById(R.id.noresult);
        // Connectivity is checked only here, so a screen opened offline shows the dialog and never
        // loads unless it is recreated.
        connected = Connection.Checkconnection();
        if(connected)
            new NotificationAsyn().execute();
        else
        activityHandler.DismissDialog(NotificationActivity.this,"No internet Connection");
    }

    /*
     * Parse response and assign to public declared field variable
     *
     */
    public void parse(String response) {
        // A null response leaves every field untouched.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // optJSONArray gives null when "result" is missing; the length() call below then
                // throws, the inner catch turns that into status1 "FAIL", and the no-result view
                // is shown.
                JSONArray TeamMemberArray = obj.optJSONArray("result");
                // getString throws when "error" is absent, which is caught at the outer catch and
                // leaves status1 as it was.
                status1 = obj.getString("error");
                // Only the exact text OK, after trimming, fills the arrays; any other value is
                // kept in status1 as is for onPostExecute to compare.
                if (status1.trim().equals("OK")) {
                    try {
                        id = new String[TeamMemberArray.length()];
                        Name = new String[TeamMemberArray.length()];
                        Post = new String[TeamMemberArray.length()];
                        Image = new String[TeamMemberArray.length()];

                        // Every entry must carry id, post, name and image; a missing key throws,
                        // sets status1 to "FAIL" and leaves the arrays filled only up to that
                        // entry.
                        for (int i = 0; i < TeamMemberArray.length(); i++) {
                            id[i] = TeamMemberArray.getJSONObject(i).getString("id");
                            Post[i] = TeamMemberArray.getJSONObject(i).getString("post");
                            Name[i] = TeamMemberArray.getJSONObject(i).getString("name");
                            Image[i] = TeamMemberArray.getJSONObject(i).getString("image");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        status1 = "FAIL";
                    }
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }
        //----------asyntask to fetch the notification list from the server
        private class NotificationAsyn extends AsyncTask<String, Void, String> {
            /**
             * "1" means the server returned a body and "0" means the request failed with an
             * IOException; it says nothing about the JSON content, which parse reports through
             * status1.
             */
            private String status="0";


            private String our_response;
            @Override
            /* Progress dialog before starting server action*/
            protected void onPreExecute() {
                progress.ShowProgressbar(NotificationActivity.this,"Please wait....");
            }

            @Override
          /* Here in the background we request the server location and parse the response */
            protected String doInBackground(String... params) {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://payments-api.example/apisevices1/Get_Notification.php")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    our_response = response.body().string();
                    our_response = our_response.trim();
                    status = "1";
                    response.body().close();
                    // parse runs on the background thread here, so it only writes fields and must
                    // not touch views.
                    parse(our_response);
                } catch (IOException e) {
                    e.printStackTrace();
                    status = "0";
                }
                return status;
            }

            @Override
            protected void onPostExecute(String status) {
                /*
                * In response check the status if status =1(okay) and error status "OK" then show the list view
                *
                 */
                if (status.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status1)) {
                    // A span count of 1 makes the grid a plain vertical list with one item per
                    // row.
                    lLayout = new GridLayoutManager(NotificationActivity.this,1);
                    lLayout.setOrientation(GridLayoutManager.VERTICAL);
                    RecyclerView rView = findViewById(R.id.recycler_view);
                    rView.setNestedScrollingEnabled(false);
                    rView.setHasFixedSize(true);

                    rView.setLayoutManager(lLayout);

                    /* Pass id value to the List view adapter if response 1 and OK*/
                    TeamMemberAdopter rcAdapter = new TeamMemberAdopter(NotificationActivity.this, id,Name,Post,Image,"N");
                    rView.setAdapter(rcAdapter);
                }
                else if(status.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status1)||status.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status1)){
                    Noresult.setVisibility(View.VISIBLE);
                    activityHandler.DismissDialog(NotificationActivity.this,"No Result Found");
                }
                else if(status.equalsIgnoreCase("0")){
                    Toast.makeText(NotificationActivity.this,"Server error try again", Toast.LENGTH_SHORT).show();
                }
                // Runs on every branch, including when no branch matched, so the progress dialog
                // never stays up.
                progress.dismiss();
            }
        }

    }
