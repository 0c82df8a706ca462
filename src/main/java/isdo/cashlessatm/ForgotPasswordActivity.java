/*
 * Asks the server to send a forgotten password: the contact entered is posted as the form field
 * Contact, parse() stores the reply's error value, and onPostExecute shows the outcome. OK opens
 * this class's own dialog, whose button closes the screen. FAIL or FAILED opens ActivityHandler's
 * dialog, and a network error shows a toast. An empty field or no connection is caught before the
 * task starts.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {

    Button getpass;
    /**
     * status holds the reply's error value set by parse; Contact is the raw input sent to the
     * server.
     */
    String Contact,status;
    EditText contact;
    boolean connected;
    CheckInternetConnnection Connection ;
    ActivityHandler activityHandler;
    SessionManager manager;
    Progressbar progress;
    SpannableStringBuilder ssbuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_forgot_password);

        Connection = new CheckInternetConnnection(this);
        activityHandler = new ActivityHandler(this);
        progress =  Progressbar.getInstance();
        manager = new SessionManager();

        getpass = findViewById(R.id.getpass);
        contact = findViewById(R.id.contact);

        getpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //CHECKS FOR INTERNET CONNECTION
                connected=Connection.Checkconnection();
                //CAPTURES INPUT IN VARIABLE
                Contact = contact.getText().toString();
               //CHECKS FOR EMPTY FIELD
                if (Contact.equals("")){
                    ssbuilder = activityHandler.SetEmptymessage("Contact Required");
                    contact.setError(ssbuilder);
                    contact.requestFocus();
                }
                else if (connected) {
                    // Starts the request only with a non-empty contact and a working connection.
                    new GetPass().execute();

                } else {
                    activityHandler.DismissDialog(ForgotPasswordActivity.this,"No internet Connection");

                }
            }
        });
   }
    //PARSING JSON RESPONSE
    public void parse(String response) {
        // status is not cleared before parsing, so a reply that is not JSON or has no error key
        // leaves the value from an earlier attempt.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
               status= jsonObject.getString("error");

                }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //DISSMISS DIALOG
    public void DismissDialog(Activity activity, String Message)
    {
        // A dialog that cannot be cancelled; its button is the only way out, and it dismisses the
        // dialog and finishes the activity.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView textView = dialog.findViewById(R.id.text_dialog);
        textView.setText(Message);
        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setVisibility(View.VISIBLE);
        // if the button is clicked, close the dialog and the screen
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
                finish();

            }
        });
        dialog.show();
    }

    //COMMUNICATES WITH GETPASS.PHP AND PARSES RESPONSE
    private class GetPass extends AsyncTask<String, Void, String> {
        private String ou_response;
        /**
         * Overwritten in doInBackground: "1" once a reply body is read, "0" on IOException.
         */
        private String Status = "1";

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(ForgotPasswordActivity.this, "Validating Account....");
        }

        @Override
        protected String doInBackground(String... strings) {

                    // Built with no timeout settings, so OkHttp's defaults apply.
                    OkHttpClient client = new OkHttpClient();

                    FormBody formBody = new FormBody.Builder()
                            .add("Contact", Contact)
                            .build();

                    okhttp3.Request request = new okhttp3.Request.Builder()
                            .url("https://payments.example/apisevices1/getPass.php")
                            .post(formBody)
                            .build();

                    try {
                        Response response = client.newCall(request).execute();
                        ou_response = response.body().string().trim();
                        Status = "1";
                        response.body().close();
                        parse(ou_response);


                    } catch (IOException e) {
                        e.printStackTrace();
                        Status = "0";

                    }
            return Status;
                }

                @Override
                protected void onPostExecute(String Status) {
            // The constant comes first in equalsIgnoreCase, so a null status, for example when
            // parse never ran, just fails the test instead of throwing.
            if (Status.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status)) {
                DismissDialog(ForgotPasswordActivity.this,"Password Send to your register email id");
            } else if (Status.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status) || Status.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status)) {
               // Because && binds tighter than ||, this branch means (reply read and FAIL) or
               // (reply read and FAILED).
               activityHandler.DismissDialog(ForgotPasswordActivity.this,"Entered Registered contact number");

                } else if (Status.equalsIgnoreCase("0")) {
                    Toast.makeText(ForgotPasswordActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();

                }
                //PROGRESS DIALOG DISMISS
                progress.dismiss();


                }
             }


}
