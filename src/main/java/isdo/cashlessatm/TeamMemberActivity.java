/*
 * Downloads the team list and shows it as a single-column card list. onCreate starts
 * TeamMemberAsyn when a connection check passes. Its background step fetches the JSON and calls
 * parse, which fills the parallel id, Name, Post and Image arrays and sets status1. onPostExecute
 * then reads status1 to build the RecyclerView with TeamMemberAdopter in "M" mode, show the
 * no-result view, or toast a server error.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

public class TeamMemberActivity extends BaseActivity {
    CheckInternetConnnection Connection;
    SessionManager manager;
    boolean connected;
    /**
     * status1 carries the server's "error" field from parse to onPostExecute, or FAIL if reading
     * the entries threw.
     */
    String status,status1;
    Progressbar progress;
    ActivityHandler activityHandler;
    RequestBody postBody;
    TextView Noresult;
    private GridLayoutManager lLayout;
    String[] id,Name,Image,Post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_team_member);
        Title.setText("Team Member");
        manager=new SessionManager();
        Connection=new CheckInternetConnnection(TeamMemberActivity.this);
        activityHandler=new ActivityHandler(TeamMemberActivity.this);
        progress=Progressbar.getInstance();
        Noresult=findViewById(R.id.noresult);
        connected=Connection.Checkconnection();
        if(connected)
        {
            new TeamMemberAsyn().execute();
        }
        else
        {
            activityHandler.DismissDialog(TeamMemberActivity.this,"No internet Connection");
        }
    }
    /**
     * Called on the background thread. Names and posts are upper-cased before display. Any
     * exception while reading entries sets status1 to FAIL, so the user sees No Result Found
     * instead of a crash. One example is a missing "result" array, which leaves jsonArray null and
     * makes length() throw.
     */
    public void parse(String ourJsonString) {
        if (ourJsonString != null) {
            try {
                //creating a json object from the string
                JSONObject json = new JSONObject(ourJsonString);
                JSONArray jsonArray = json.optJSONArray("result");
                status1 = json.getString("error");
                // The trim lets a value with surrounding spaces still count as OK.
                if (status1.trim().equals("OK")) {
                    try {
                        id = new String[jsonArray.length()];
                        Name = new String[jsonArray.length()];
                        Post = new String[jsonArray.length()];
                        Image = new String[jsonArray.length()];
                        for(int i=0; i < jsonArray.length(); i++) {
                            id[i] = jsonArray.getJSONObject(i).getString("id");
                            Post[i]= jsonArray.getJSONObject(i).getString("post").toUpperCase().toString();
                            Name[i]= jsonArray.getJSONObject(i).getString("name").toUpperCase().toString();
                            Image[i]= jsonArray.getJSONObject(i).getString("image");
                        }
                    } catch (Exception ex)
                    {ex.printStackTrace(); status1 = "FAIL";}

                }
            } catch (JSONException ex)
            {ex.printStackTrace();}
        }
    }
    /**
     * status is "1" whenever a body was read and "0" on an IOException; what is shown depends on
     * both it and status1.
     */
    private class TeamMemberAsyn extends AsyncTask<String, Void, String> {
        private String our_response,status = "0";

        @Override
        protected void onPreExecute()
        {
            progress.ShowProgressbar(TeamMemberActivity.this, "Please wait....");
        }

        @Override
        protected String doInBackground(String... f_url) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url("https://payments.example/apisevices1/team_Member.php").build();
            try {
                Response response=client.newCall(request).execute();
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
            // OK builds the list. FAIL or FAILED, including the FAIL set by parse, reveals the
            // no-result text and a dialog. A failed request gives a toast. A read body with any
            // other status shows nothing beyond dismissing the progress dialog.
            if (responce.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status1)) {

                // Span 1 with vertical orientation gives one card per row. setHasFixedSize tells
                // the RecyclerView that item changes do not alter its own size.
                lLayout=new GridLayoutManager(TeamMemberActivity.this, 1);
                lLayout.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView recycler = findViewById(R.id.recycler_view);
                recycler.setNestedScrollingEnabled(false);
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(lLayout);
                TeamMemberAdopter teamadopter = new TeamMemberAdopter(TeamMemberActivity.this, id,Name,Post,Image,"M");
                recycler.setAdapter(teamadopter);

            } else if ((responce.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status1)) || (responce.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status1))) {
                Noresult.setVisibility(View.VISIBLE);
                activityHandler.DismissDialog(TeamMemberActivity.this, "No Result Found");
            } else if (responce.equalsIgnoreCase("0")) {
                Toast.makeText(TeamMemberActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();

        }
    }
}
