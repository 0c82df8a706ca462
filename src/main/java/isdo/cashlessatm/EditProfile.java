/*
 * Loads the signed-in customer's profile into four fields when the screen opens, and posts edited
 * values back to the server on Update. Each network call runs in an AsyncTask. doInBackground
 * posts the request and hands the trimmed reply to parse or parseProfileUpdate, which write the
 * results into activity fields. onPostExecute then reads those fields on the main thread to fill
 * the form or show a toast. The shared Progressbar instance is shown in onPreExecute and dismissed
 * at the end of onPostExecute.
 */
package isdo.cashlessatm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends BaseActivity
{
    EditText Name,Contact,Email,DOB;
    /**
     * Carry form values between steps. The click handler fills them from the fields before
     * UpdateAsyn reads them in the background, and parse overwrites them with the server's copy
     * while loading.
     */
    String StrName,StrContact,StrEmail,StrDOB;
    boolean connected;
    Button Update;
    CheckInternetConnnection Connection;
    ActivityHandler activityHandler;
    Progressbar progress;
    SpannableStringBuilder ssbuilder;
    SessionManager manager;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    /**
     * status2 receives the profile reply's error field and status3 the update reply's; each
     * onPostExecute compares its own field with OK, FAIL or FAILED.
     */
    String status,status1,status2,status3;
    String Strid;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_edit_profile);
        manager = new SessionManager();
        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress = Progressbar.getInstance();
        Strid = manager.getCustId(this,"custid");


        Name= findViewById(R.id.name);
        Contact = findViewById(R.id.contact);
        Email = findViewById(R.id.email);
        DOB = findViewById(R.id.dob);
        Update = findViewById(R.id.update);

        connected = Connection.Checkconnection();
        // Offline at start shows a dialog instead of loading, so the form stays empty.
        if(connected)
        {
            new ProfileAsyn().execute();
        }
        else
            {
            activityHandler.DismissDialog(EditProfile.this,"No internet Connection");
        }

        Update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rechecked on every tap, so a connection lost after the screen opened is caught
                // before sending.
                connected = Connection.Checkconnection();

                // The name is upper-cased before validation and sending, so the server receives it
                // in capitals.
                StrName = Name.getText().toString().toUpperCase();
                StrContact = Contact.getText().toString();
                StrEmail= Email.getText().toString();
                StrDOB = DOB.getText().toString();
                // Checks run in order and stop at the first failure, which sets an error on that
                // field and focuses it. For example, an empty contact together with an empty email
                // reports only the contact.
                if (StrName.equals(""))
                {
                    ssbuilder=activityHandler.SetEmptymessage("Name Required");
                    Name.setError(ssbuilder);
                    Name.requestFocus();
                }

                else  if (StrContact.equals(""))
                {
                    ssbuilder=activityHandler.SetEmptymessage("Contact Required");
                    Contact.setError(ssbuilder);
                    Contact.requestFocus();
                }
                else  if (StrContact.length() != 10)
                {
                    ssbuilder=activityHandler.SetEmptymessage("10 Digit Contact Number Required");
                    Contact.setError(ssbuilder);
                    Contact.requestFocus();
                }

                else if (StrEmail.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(StrEmail).matches())
                {
                    ssbuilder=activityHandler.SetEmptymessage("enter a valid email address");
                    Email.setError(ssbuilder);
                    Email.requestFocus();
                }

                else  if (StrDOB.equals(""))
                {
                    ssbuilder=activityHandler.SetEmptymessage("Date of birth Required");
                    DOB.setError(ssbuilder);
                    DOB.requestFocus();
                }

                else
                {
                    // The update is sent only after every field passes and only if the check made
                    // on this tap found a connection.
                    if(connected)
                    {
                        new UpdateAsyn().execute();
                    }
                    else
                    {
                        activityHandler.DismissDialog(EditProfile.this,"No internet Connection");
                    }

                }
            }
        });
    }

    /**
     * Runs on the background thread inside ProfileAsyn, so it only stores values, and
     * onPostExecute applies them to the views later. It reads error, name, dob, contact and email
     * in that order. If a key is missing, JSONException stops it there: the keys already read keep
     * their new values and the later fields stay unchanged.
     */
    public void parse(String jsonobject)
    {
        if (jsonobject != null)
        {
            try
            {
                JSONObject read = new JSONObject(jsonobject);
                status2 = read.getString("error");
                StrName = read.getString("name");
                StrDOB =  read.getString("dob");
                StrContact =  read.getString("contact");
                StrEmail =  read.getString("email");


            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }
    /**
     * Stores only the update reply's error field in status3; malformed JSON or a missing key
     * leaves status3 as it was.
     */
    public void parseProfileUpdate(String result)
    {
        if (result != null)
        {
            try
            {
                JSONObject read = new JSONObject(result);
                status3 = read.getString("error");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }
    /**
     * status becomes "1" once any reply body is read, whatever the HTTP code, and "0" on a network
     * failure; whether the server accepted the request is judged from status2.
     */
    private class ProfileAsyn extends AsyncTask<String, Void, String>
    {
        private String our_response;
        private String status ="0";
        @Override
        protected void onPreExecute()
        {
            progress.ShowProgressbar(EditProfile.this,"Please wait....");
        }
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // The customer id, IMEI and token from the session identify the caller, sent as a
                // JSON body.
                JSONObject json = new JSONObject();
                json.put("id",manager.getCustId(EditProfile.this,"custid"));
                json.put("imei",manager.getIMEI(EditProfile.this,"imei"));
                json.put("token",manager.getToken(EditProfile.this,"token"));
                postBody = RequestBody.create(JSON, json.toString());

            }
            catch (JSONException ignored)
            {

            }
            // Connect and write may take 10 seconds each and reading 20; a slower server raises
            // IOException and the task returns "0".
            OkHttpClient client = new OkHttpClient.Builder()

                    // setup the connect timeout of the request
                    .connectTimeout(10, TimeUnit.SECONDS)
                    // setup the write timeout of the request
                    .writeTimeout(10, TimeUnit.SECONDS)
                    // setup the read timeout of the request
                    .readTimeout(20, TimeUnit.SECONDS)

                    .build();

            Request request = new Request.Builder().url("https://payments.example/apisevices1/cust_Profile.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();
                parse(our_response);

            }
            catch (IOException e)
            {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }
        @Override
        protected void onPostExecute(String result)
        {
            // The server's values reach the views only when a reply arrived and its error field is
            // OK.
            if (result.equalsIgnoreCase("1") &&  "OK".equalsIgnoreCase(status2))
            {
                Name.setText(StrName);
                DOB.setText(StrDOB);
                Contact.setText(StrContact);
                Email.setText(StrEmail);
            }
            else if (result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status2))
            {

            }
            else if (result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status2))
            {

            }

            else if(result.equalsIgnoreCase("0"))
            {
                // Status "0" means no reply was read at all.
                Toast.makeText(EditProfile.this, "Server error try again",Toast.LENGTH_SHORT).show();
            }

            // Runs on every outcome, so the progress dialog never stays up after the task ends.
            progress.dismiss();
        }
    }

    /**
     * Sends the validated Str values as form fields rather than JSON, using a default OkHttpClient
     * instead of the timed client used for loading.
     */
    private class UpdateAsyn extends AsyncTask<String, Void, String>
    {
        private String our_response;
        private String status ="0";
        @Override
        protected void onPreExecute()
        {
            progress.ShowProgressbar(EditProfile.this,"Please wait....");
        }
        @Override
        protected String doInBackground(String... params)
        {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("Custid", manager.getCustId(EditProfile.this,"custid"))
                    .add("Name", StrName)
                    .add("Contact", StrContact)
                    .add("Email", StrEmail)
                    .add("Dob",StrDOB)
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/update_Profile.php")
                    .post(formBody)
                    .build();

            try
            {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                // Set before parsing, so a reply whose JSON fails to parse still counts as
                // reached, and the toast depends on status3.
                status ="1";
                response.body().close();
                parseProfileUpdate(our_response);
            } catch (IOException e)
            {
                e.printStackTrace();
                status ="0";
            }
            return status;
        }
        @Override
        protected void onPostExecute(String result)
        {
            // On OK the screen closes after the toast and returns to whatever opened it.
            if (result.equalsIgnoreCase("1") &&  "OK".equalsIgnoreCase(status3))
            {

                Toast.makeText(EditProfile.this, "Profile Update Successfully",Toast.LENGTH_LONG).show();
                finish();
            }
            else if (result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status3))
            {
                Toast.makeText(EditProfile.this, " Some thing wrong ",Toast.LENGTH_LONG).show();
            }
            else if (result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status3))
            {
                Toast.makeText(EditProfile.this, " Some thing wrong ",Toast.LENGTH_LONG).show();
            }

            else if(result.equalsIgnoreCase("0"))
            {
                Toast.makeText(EditProfile.this, "Server error try again",Toast.LENGTH_SHORT).show();
            }

            progress.dismiss();
        }
    }

}
