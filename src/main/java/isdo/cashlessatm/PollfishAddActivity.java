/*
 * Shows a Pollfish survey to the signed-in user and, when a survey is completed, reports its
 * reward price to a backend over HTTP. onCreate reads the sponsor id from the session and opens a
 * progress dialog. onResume builds the user profile and Pollfish parameters and initialises the
 * SDK, using the sponsor id as the request UUID. When a survey is received, is unavailable or the
 * user is not eligible, the callback closes that dialog. On completion, the stored verify status
 * chooses one of two AsyncTasks, which post the price and customer id, store the reply's JSON
 * "error" field in a shared field and open LoginActivity when it is "OK".
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PollfishAddActivity extends BaseActivity implements PollfishSurveyCompletedListener,PollfishOpenedListener,PollfishClosedListener, PollfishSurveyReceivedListener, PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener {

    SessionManager manager;
    ActivityHandler activityHandler;
    /**
     * parseEarnUpdate writes status1 and parse writes status2, each on a background thread, and
     * the matching onPostExecute reads it. Price holds the completed survey price as a decimal
     * string for both requests.
     */
    String status1,Price,status2,status,sponsorid;
    Progressbar progress;
    CheckInternetConnnection Connection;
    boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Price starts as an empty string and is set from the survey price before either request
        // is built.
        Price = "";
        addContentView(R.layout.activity_pollfish_add);
        manager = new SessionManager();
        // onCreate runs before onResume, so the sponsor id is already loaded when onResume passes
        // it to requestUUID.
        sponsorid = manager.getSponsorid(this, "sponsorid");
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        // The dialog stays up until a Pollfish callback (received, not available, not eligible) or
        // a finished request closes it.
        progress.ShowProgressbar(this,"Please wait....");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 6000);
    }


    @Override
    public void onResume() {

        super.onResume();


        // Every setter gets a fixed literal, so the same profile is sent no matter which user is
        // signed in.
        UserProperties userProperties = new UserProperties()
                .setGender("2")

                .setYearOfBirth("1984")

                .setMaritalStatus("0")

                .setParentalStatus("0")

                .setEducation("4")

                .setEmployment("0")

                .setCareer("26")

                .setRace("3")

                .setIncome("2")

                .setEmail("user_email@test.com")

                .setFacebookId("USER_FB")

                .setGoogleId("USER_GOOGLE")

                .setTwitterId("USER_TWITTER")

                .setLinkedInId("USER_LINKEDIN")

                .setPhone("USER_PHONE")

                .setName("USER_NAME")

                .setSurname("USER_SURNAME")

                .setCustomAttributes("MY_PARAM", "MY_VALUE");

        // requestUUID carries the session sponsor id, which ties the survey to this user; the
        // indicator sits at the middle of the left edge with padding 50.
        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .indicatorPadding(50)
                .indicatorPosition(Position.MIDDLE_LEFT)
                .requestUUID(sponsorid)
                .customMode(false)
                .releaseMode(true)
                .userProperties(userProperties);

        // This runs on every resume, so the SDK is initialised again each time the activity
        // returns to the foreground.
        PollFish.initWith(this, paramsBuilder.build());


    }



    //If User closes the survey



    @Override

    public void onPollfishClosed() {
       // Closing the survey only logs and shows a toast; the progress dialog is left as it is.
       Log.d("Pollfish", "onPollfishClosed()");
        Toast.makeText(this, "onPollfishClosed", Toast.LENGTH_LONG).show();
    }

    @Override

    public void onPollfishOpened() {
        Log.d("Pollfish", "onPollfishOpened()");
        Toast.makeText(this, "onPollfishOpened", Toast.LENGTH_LONG).show();
    }

    // Verified users get the survey price credited, others get their account verified



    @Override

    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
        Log.d("Pollfish", "onPollfishSurveyCompleted(" + playfulSurvey + " , " + surveyPrice + ")");
        // Any verify status other than "0" or empty counts as verified, and the price goes
        // straight to the earn endpoint. "0" or empty goes to the verify endpoint, and only that
        // branch checks the connection first. Example: with status "1" and surveyPrice 30, Price
        // becomes "30" and EarnAsyn runs.
        if(!manager.getVerifyStatus(this, "verifystatus").equalsIgnoreCase("0") && !manager.getVerifyStatus(this, "verifystatus").equalsIgnoreCase("")){
            Price = Integer.toString(surveyPrice);
                new EarnAsyn().execute();
            }
           else {
                Price = Integer.toString(surveyPrice);
                connected = Connection.Checkconnection();
                if (connected == true) {
                    new VerifyAsyn().execute();
                } else {
                    activityHandler.DismissDialog(this, "No internet Connection");
                }
            }

        }


    //If Survey not available

    @Override
    public void onPollfishSurveyNotAvailable() {
        Log.d("Pollfish", "onPollfishSurveyNotAvailable()");
        Toast.makeText(this, "onPollfishSurveyNotAvailable", Toast.LENGTH_LONG).show();
        progress.dismiss();
    }

    //If matched user not eligible

    @Override


    public void onUserNotEligible() {

        Log.d("Pollfish", "onUserNotEligible()");
        Toast.makeText(this, "onUserNotEligible", Toast.LENGTH_LONG).show();
        progress.dismiss();

    }

    //survey received

    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        Log.d("Pollfish", "onPollfishSurveyReceived(" + playfulSurvey + " , " + surveyPrice + ")");
        Toast.makeText(this, "onPollfishSurveyReceived", Toast.LENGTH_LONG).show();
        // A received survey ends the wait that onCreate started.
        progress.dismiss();

    }

    /**
     * Posts the form fields Serveprice and Custid to the earn endpoint. doInBackground returns "1"
     * whenever a response body was read, whatever its HTTP status, and "0" on IOException. The
     * server's verdict goes separately into status1.
     */
    private class EarnAsyn extends AsyncTask<String, Void, String> {

        private String our_response;
        private String status = "0";

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("Serveprice", Price)
                    .add("Custid", manager.getCustId(PollfishAddActivity.this, "custid"))

                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/earnprice_Update.php")
                    .post(body)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                // The whole body is read into a string before the body is closed; trimming removes
                // surrounding whitespace so the JSON parse sees only the object.
                our_response = response.body().string().trim();

                status = "1";
                response.body().close();

                // Parsing happens on the background thread before the method returns, so status1
                // is set by the time onPostExecute reads it.
                parseEarnUpdate(our_response);

            } catch (IOException e) {

                e.printStackTrace();

                status = "0";

            }
            return status;
        }
        @Override
        protected void onPostExecute(String result) {

            // LoginActivity opens only when the request worked and the error field is "OK".
            // Calling equalsIgnoreCase on the literal means a null status1 does not throw; it
            // falls through, and the dialog is still closed.
            if (result.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status1)) {

                Intent intent = new Intent(PollfishAddActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish runs before the transition override, so the exit animation applies as
                // this activity closes.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else if((result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status1))||(result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status1))){

            } else if (result.equalsIgnoreCase("0")) {

                // This toast appears only when the request threw an IOException.
                Toast.makeText(PollfishAddActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();

            }
            // The dialog is closed on every outcome, including an unparsed or unknown reply.
            progress.dismiss();
        }
    }

    /**
     * Stores the reply's "error" string in status1. If the reply is not a JSON object or has no
     * "error" key, getString throws, and status1 keeps whatever an earlier request left there.
     */
    public void parseEarnUpdate(String our_response) {
        if (our_response != null) {
            try {
                JSONObject jsonObject = new JSONObject(our_response);
                status1 = jsonObject.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Works like EarnAsyn but posts the same two fields to the account verification endpoint and
     * reads the verdict through parse into status2.
     */
    private class VerifyAsyn extends AsyncTask<String, Void, String> {

        private String our_response;
        private String status = "0";

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                    .add("Serveprice", Price)
                    .add("Custid", manager.getCustId(PollfishAddActivity.this, "custid"))

                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/verify_Account.php")
                    .post(body)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                our_response = response.body().string().trim();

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

            // Same rule as the earn task: only "1" together with an "OK" status2 leads to
            // LoginActivity, and a null status2 does not throw.
            if (result.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status2)) {

                Intent intent = new Intent(PollfishAddActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else if((result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status2))||(result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status2))){

            } else if (result.equalsIgnoreCase("0")) {

                Toast.makeText(PollfishAddActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();

            }
            progress.dismiss();
        }
    }

    /**
     * Stores the verification reply's "error" string in status2. A malformed reply leaves the
     * earlier value in place.
     */
    public void parse(String our_response) {
        if (our_response != null) {
            try {
                JSONObject jsonObject = new JSONObject(our_response);
                status2 = jsonObject.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
