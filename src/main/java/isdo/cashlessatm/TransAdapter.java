/*
 * Lists past money transfers in a RecyclerView and lets the user send a pending one again. Eleven
 * parallel string arrays hold one transfer per index. onBindViewHolder copies row i into a
 * TransHolder, colors the status text and shows the re-initiate row only for pending transfers. A
 * tap on re-initiate copies that row's visible text into adapter fields and opens a confirm
 * dialog. On Yes, MoneyTransferAsyn posts those fields as JSON and parse stores the reply in more
 * adapter fields. onPostExecute then shows a toast or a result dialog that opens
 * BillStatusActivity and finishes the host, so the context must be an Activity.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TransAdapter extends RecyclerView.Adapter<TransHolder> {
    Context context;
    private String Contact;
    /**
     * The arrays are read by the same adapter position and should all have the same length.
     * getItemCount uses only BeneficiaryName's length, so a shorter array throws
     * ArrayIndexOutOfBoundsException when that row is bound.
     */
    private String[] BeneficiaryCode;
    private String[] BeneficiaryName;
    private String[] BContact;
    private String[] AccountNumber;
    private String[] AccountType;
    private String[] IFSC;
    private String[] TransType;
    private String[] Reinitiat;
    private String[] MemberId;
    private String[] Ammount;
    private String[] TStatus;

    /**
     * The constructor keeps the caller's array references as they are, so the caller must pass
     * them in this parameter order, with code before name. It also builds the session,
     * connection-check and progress helpers that the dialogs and the request use later.
     */
    TransAdapter(Context context, String[] beneficiaryCode, String[] beneficiaryName, String[] beneficiaryContact, String[] accountNumber, String[] accountType, String[] ifsc, String[] transType, String[] reinitiateStatus, String[] memberId, String[] amount, String[] transStatus) {
        this.context=context;
        this.BeneficiaryCode=beneficiaryCode;
        this.BeneficiaryName=beneficiaryName;
        this.BContact=beneficiaryContact;
        this.AccountNumber=accountNumber;
        this.AccountType=accountType;
        this.IFSC=ifsc;
        this.TransType=transType;
        this.Reinitiat=reinitiateStatus;
        this.MemberId=memberId;
        this.Ammount=amount;
        this.TStatus=transStatus;

        manager = new SessionManager();
        Connection= new CheckInternetConnnection(context);
        activityHandler= new ActivityHandler(context);
        progress=Progressbar.getInstance();
        // The contact is read once here. The request body reads it again from the session at send
        // time.
        Contact = manager.getContact(context,"contact");
    }

    @Override
    public TransHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trans_list, viewGroup, false);
        // Each call overwrites the holder field with the newest holder. Binding and click handling
        // use the holder passed to onBindViewHolder instead.
        holder= new TransHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final TransHolder holder, int i) {
        holder.Name.setText(BeneficiaryName[i]);
        holder.Bcode.setText(BeneficiaryCode[i]);
        holder.Bcontact.setText(BContact[i]);
        holder.TransType.setText(TransType[i]);
        holder.Acno.setText(AccountNumber[i]);
        holder.Actype.setText(AccountType[i]);
        holder.Status.setText(TStatus[i]);
        holder.IFSC.setText(IFSC[i]);
        holder.Rstatus.setText(Reinitiat[i]);
        holder.Memberid.setText(MemberId[i]);
        holder.Amount.setText(Ammount[i]);
        // The row is hidden first because a recycled holder may still show it from a pending
        // transfer bound earlier. Without this reset, a reused view could offer re-initiate for a
        // success or failed row.
        holder.ReinitiateRow.setVisibility(View.GONE);
        // equalsIgnoreCase alone already matches every casing, so "PeNdInG" also shows the row.
        // The text color is set only for the three known statuses, so a recycled view with any
        // other status keeps its previous color.
        if(TStatus[i].equalsIgnoreCase("PENDING") || TStatus[i].equalsIgnoreCase("Pending") || TStatus[i].equalsIgnoreCase("pending"))
        {
            holder.ReinitiateRow.setVisibility(View.VISIBLE);
            holder.Status.setTextColor(Color.parseColor("#E6E600"));
        }
        if(TStatus[i].equalsIgnoreCase("SUCCESS"))
        {
            holder.Status.setTextColor(Color.parseColor("#008000"));
        }
        if(TStatus[i].equalsIgnoreCase("FAILED"))
        {
            holder.Status.setTextColor(Color.parseColor("#FF0000"));
        }

        // The listener reads the holder's TextViews at click time, so it takes whatever that row
        // shows when tapped. The values go into adapter fields shared with the dialog and the
        // async task, so a later tap replaces them for any request not yet built.
        holder.Reinitiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take the transfer details from the row that was clicked
                Bname=holder.Name.getText().toString();
                Bcode=holder.Bcode.getText().toString();
                Bcontact=holder.Bcontact.getText().toString();
                Bac=holder.Acno.getText().toString();
                Aactype=holder.Actype.getText().toString();
                Bifsc=holder.IFSC.getText().toString();
                Bactive=holder.Status.getText().toString();
                TrasType=holder.TransType.getText().toString();
                Amount=holder.Amount.getText().toString();
                // The member id shown in the row is sent as pmrequestid, which ties the new
                // request to the earlier one.
                previous_member_request_id=holder.Memberid.getText().toString();

                ReinitiateDialog(context, "Re Initiate Transfer");
            }
        });

    }

    @Override
    public int getItemCount() {
        return BeneficiaryName.length;
    }

    TransHolder holder;
    ActivityHandler activityHandler;
    Progressbar progress;
    CheckInternetConnnection Connection;
    SessionManager manager;
    String mTXNId;
    boolean connected;
    String Bname,Bcode,Aactype,Bifsc,Bactive,Bcontact,TrasType,Amount,Bac,previous_member_request_id;

    /**
     * The context parameter is used only to build this dialog, while the offline toast uses the
     * adapter's own context. The dialog can't be cancelled with Back, only closed with No or a
     * successful start.
     */
    public void ReinitiateDialog(Context context,String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_box);
        TextView text=dialog.findViewById(R.id.text_dialog);
        text.setText(message);
        Button button=dialog.findViewById(R.id.yes);
        Button no=dialog.findViewById(R.id.no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The connection check and the new id are both made on every Yes tap, so each
                // retry sends a different TxnId.
                connected = Connection.Checkconnection();
                Random rand = new Random();
                // nextInt(987654) excludes its bound, so the id is a decimal string from "0" to
                // "987653".
                mTXNId = String.valueOf(rand.nextInt(987654));

                // When offline the dialog stays open so the user can tap Yes again. When online it
                // is dismissed right after the task is started.
                if (connected) {
                    new MoneyTransferAsyn().execute();
                    dialog.dismiss();
                } else {
                    Toast.makeText(TransAdapter.this.context, "No internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    RequestBody postBody;
    String Eroor_Code;
    String Massege,status2, Status,acError,Txnid,FTransno,carequestno;
    /**
     * Reads error, Message and error_code on every reply. The four transfer fields are read only
     * when error_code is "200", so on any other code they keep the values of an earlier reply, or
     * stay null. Note "Error" with a capital E is a separate key from "error". If a key is
     * missing, getString throws and every field not yet read keeps its old value; a null response
     * changes nothing.
     */
    public void parse(String response){
        if (response != null) {
            try {
                JSONObject jso= new JSONObject(response);
                status2 = jso.getString("error");
                Massege =jso.getString("Message");
                Eroor_Code =jso.getString("error_code");
                if(Eroor_Code.equalsIgnoreCase("200")){
                    acError=jso.getString("Error");
                    FTransno= jso.getString("fundtransferno");
                    Txnid= jso.getString("txnid");
                    Status = jso.getString("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each execute builds one request from the fields set by the last tap. A returned "1" means
     * only that a response body was read, not that the transfer succeeded.
     */
    private class MoneyTransferAsyn extends AsyncTask<String, Void, String> {
        private String status="0",ou_response;

        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(context,"Please wait...");
            status="0";
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jso = null;
            try {
                // Here we create Json Data to send on server

                jso = new JSONObject();
                // Customer id, IMEI, token and contact come from the session on the background
                // thread at send time.
                jso.put("id", manager.getCustId(context,"custid"));
                jso.put("imei",manager.getIMEI(context, "imei"));
                jso.put("token",manager.getToken(context, "token"));
                jso.put("contact",manager.getContact(context,"contact"));
                jso.put("bName",Bname);
                jso.put("bCode",Bcode);
                jso.put("bcontact",Bcontact);
                jso.put("bType",TrasType);
                jso.put("bAcno",Bac);
                jso.put("bIfsc",Bifsc);
                jso.put("bAactype",Aactype);
                jso.put("Amount",Amount);
                jso.put("TxnId",mTXNId);
                jso.put("pmrequestid",previous_member_request_id);
                // The catch below is empty, so on a JSONException postBody keeps the body from any
                // earlier run in this adapter.
                postBody = RequestBody.create(JSON,jso.toString());

            } catch (JSONException e) {
            }
            // Here We Call Api & Got the response
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("https://backend.example/apisevices1/ReMoneytransfer.php")
                    .post(postBody)
                    .build();
            Response response =null;
            try {
                // execute blocks this background thread. It gives up after 10 seconds to connect
                // or write and 30 seconds to read, and then throws IOException, which sets status
                // to "0".
                response = client.newCall(request).execute();
                //Here We got response on String
                ou_response=response.body().string().trim();
                status="1";
                response.body().close();

                // parse runs here, before onPostExecute reads the fields it sets on the main
                // thread.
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
                //Check for response and get values if everything is ok


                if (s.equalsIgnoreCase("0") || status2 == null) {
                    Toast.makeText(context, "Server error try again", Toast.LENGTH_SHORT).show();
                }
                else
                if (status2.equalsIgnoreCase("OK") && Eroor_Code.equalsIgnoreCase("200") && acError.equalsIgnoreCase("0")) {
                    DismissDialog(context,Massege);
                }

                else
                if(status2.equalsIgnoreCase("FAIL") && (Eroor_Code.equalsIgnoreCase("101") || Eroor_Code.equalsIgnoreCase("105"))) {

                    Toast.makeText(context,Massege, Toast.LENGTH_LONG).show();

                }
                else
                {
                    DismissDialog(context, Massege);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the server message in a dialog that can't be cancelled, with one button. The button
     * sends the parsed txnid and status, plus the account number as "operator", the beneficiary
     * contact as "number" and the amount, to BillStatusActivity. It then finishes the hosting
     * activity.
     */
    public void DismissDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text=dialog.findViewById(R.id.text_dialog);
        text.setText(message);
        Button button=dialog.findViewById(R.id.btn_dialog);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent= new Intent(TransAdapter.this.context, BillStatusActivity.class);
                intent.putExtra("tnxid",Txnid);
                intent.putExtra("operator",Bac);
                intent.putExtra("number",Bcontact);
                intent.putExtra("amount",Amount);
                intent.putExtra("status",Status);
                TransAdapter.this.context.startActivity(intent);
                dialog.dismiss();
                ((Activity) TransAdapter.this.context).finish();
            }
        });
        dialog.show();
    }
}
