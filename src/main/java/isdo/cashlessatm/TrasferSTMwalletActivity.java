/*
 * Validates a typed amount and posts it as a transfer from the sub-wallet to the main wallet, then
 * shows the server's answer. A tap on the button reads and checks the amount and the sub-wallet
 * balance, builds a random transaction id and a timestamp, and starts MoneyTranferSmAsyn only if
 * every check passes. The task posts those fields and runs parse on the background thread, and
 * onPostExecute reads the fields parse filled. A reply of OK, FAIL or FAILED opens a dialog that
 * closes the screen; anything else shows a toast.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TrasferSTMwalletActivity extends BaseActivity{RequestBody postBody;
/**
 * The click handler fills Tnxid, StrAmount and formattedDate and the background task posts them;
 * parse sets status1 and Massage, which onPostExecute reads.
 */
String status,Tnxid,StrAmount,formattedDate,status1,Massage;
EditText Amount;
boolean connected;
/**
 * Both hold the same parsed amount: Amo is checked against the minimum and CAmount against the
 * sub-wallet balance.
 */
Float Amo,CAmount;
TextView Error;
Progressbar progress;
SessionManager manager;
Button Addmoney;
CheckInternetConnnection Connection;
ActivityHandler activityHandler;
SpannableStringBuilder ssbuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_trasfer_stmwallet);

        Title.setText("Money transfer to wallet");
        manager = new SessionManager();
        Connection=new CheckInternetConnnection(this);
        activityHandler=new ActivityHandler(this);
        progress= Progressbar.getInstance();
        Amount=findViewById(R.id.amount);
        Error=findViewById(R.id.invalid);
        Addmoney=findViewById(R.id.addmoney);

        Addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connected = Connection.Checkconnection();
                Random rand = new Random();
                // A new id from 0 to 987653 is drawn on every tap, even when validation then stops
                // the request.
                Tnxid = String.valueOf(rand.nextInt(987654));
                StrAmount=Amount.getText().toString();
                java.util.Calendar cal = java.util.Calendar.getInstance();
                // Pattern gives day/month/year with 24-hour time down to seconds, sent to the
                // server as the Date field.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                formattedDate = sdf.format(cal.getTime());

                // The balance is read again from the session on each tap, so a stored value that
                // changes is seen on the next try.
                Float BAmount = Float.valueOf(manager.getSubwallet(TrasferSTMwalletActivity.this,"subwallet"));

                if (StrAmount.equals("")){
                    ssbuilder=activityHandler.SetEmptymessage("Amount Required");
                    Amount.setError(ssbuilder);
                    Amount.requestFocus();
                }else if (!StrAmount.equals("")) {
                    try {
                        // Text that is not a number, such as "12a", throws here, so the Invalid
                        // Amount error is set and no request is sent.
                        CAmount = Float.valueOf(StrAmount);
                        Amo = Float.parseFloat(StrAmount);
                    } catch (NumberFormatException e) {
                        Amount.setError(activityHandler.SetEmptymessage("Invalid Amount"));
                        return;
                    }
                    // Example: 2499 is rejected with the minimum message, while 2500 goes on to
                    // the balance check.
                    if (Amo < 2500) {
                        ssbuilder=activityHandler.SetEmptymessage("Minimum Rs. 2500 Required");
                        Amount.setError(ssbuilder);
                        Amount.requestFocus();

                        } else if (BAmount <= CAmount) {
                                activityHandler.DismissDialog(TrasferSTMwalletActivity.this, "Insufficient Balance in Sub-Wallet ");
                            }else if (connected) {
                                new MoneyTranferSmAsyn().execute();
                            }else {
                                activityHandler.DismissDialog(TrasferSTMwalletActivity.this, "No internet Connection");
                            }


                }

            }//OnClick
        });

    }
    /**
     * Reads the reply's "error" and "message" keys into status1 and Massage; if the reply is not
     * JSON or a key is missing, the exception is printed and the fields keep their earlier values.
     */
    public void parse(String jsonLine) {
        JSONObject jsonResponse =null;
        try {
            if(jsonLine !=null) {
                jsonResponse = new JSONObject(jsonLine);
                status1= jsonResponse.getString("error");
                Massage= jsonResponse.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must press its button, which dismisses it and
     * finishes this activity, returning to the previous screen.
     */
    public void DismissDialog(Activity activity, String Message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView textView = dialog.findViewById(R.id.text_dialog);
        textView.setText(Message);
        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setVisibility(View.VISIBLE);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Runs one transfer request; the String it returns ("1" when a reply arrived, "0" on
     * IOException) is passed to onPostExecute.
     */
    private class MoneyTranferSmAsyn extends AsyncTask<String, Void, String> {
        private String our_response,status="0";
        @Override
        protected void onPreExecute() {

            progress.ShowProgressbar(TrasferSTMwalletActivity.this, "Please wait....");//Show progressProgressbarPopup
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            // Form fields come from the session's customer id and from the values the click
            // handler stored just before execute().
            RequestBody formBody = new FormBody.Builder()
                    .add("Custid", manager.getCustId(TrasferSTMwalletActivity.this,"custid"))
                    .add("Amount",StrAmount)
                    .add("Txnid",Tnxid)
                    .add("Date",formattedDate)
                    .build();

            Request request = new Request.Builder()
                    .url("https://wallet-api.example/apisevices1/mTransfer_SwallettoMwallet.php").post(formBody)
                    .build();
            try {
                // OkHttp returns a Response for any HTTP status, so status becomes "1" whenever
                // the server answers and only an IOException leaves "0".
                Response response = client.newCall(request).execute();
                our_response =response.body().string();
                our_response = our_response.trim();
                status="1";
                response.body().close();

                // Parsing happens here on the worker thread so onPostExecute can branch on status1
                // and Massage.
                parse(our_response);

            } catch (IOException e) {
                e.printStackTrace();
                status="0";
            }
            return status;

        }

        protected void onPostExecute(String s) {
            //This method is called after doing process, so progress bar dismiss
            if(s.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status1)) {
                DismissDialog(TrasferSTMwalletActivity.this,Massage);
            }

            else if(s.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status1) || s.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status1)) {
                DismissDialog(TrasferSTMwalletActivity.this,Massage);
            }

            else {
                Toast.makeText(TrasferSTMwalletActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
            }
            // Dismissed after every branch, so the spinner from onPreExecute never stays up.
            progress.dismiss();

        }


    }
}
