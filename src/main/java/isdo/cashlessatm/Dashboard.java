/*
 * Runs the dashboard: on creation it wires each service tile to its own screen and fills the
 * header from stored session values (name, verification flags, wallet amount, picture path). If
 * the device is online it also starts one background fetch of shop links, which feed a horizontal
 * strip and the search box. A main-thread Handler polls the wallet endpoint one second after
 * creation or restart and then every minute, and onStop removes the pending poll. Each background
 * task posts JSON, hands the reply to a parse method that stores results in activity fields, and
 * onPostExecute reads those fields on the UI thread to update the screen and the session.
 */
package isdo.cashlessatm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isdo.cashlessatm.cuelink.CuelinkAdapter;
import isdo.cashlessatm.cuelink.NorvovoActivity;
import isdo.cashlessatm.cuelink.DownloadApk;
import isdo.cashlessatm.cuelink.SearchAdapter;
import isdo.cashlessatm.cuelink.URLList;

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

public class Dashboard extends DrawerActivity {
    LinearLayout PrepaidM, PostpaidM, DTH, DataCard, Broadband, LandLine, Electicbill, GasBill, WaterBill, Insurance, MTS, RelianceJIO, MTNLMumbai;
    LinearLayout Addmoney, Sendmoney, Marchent, Ewallet;
    ImageView Pic;
    TextView More, Download, Username, Sponserid, WalletAmount,Alertmarquee;
    SessionManager manager;
    ActivityHandler activityHandler;
    CheckInternetConnnection Connection;
    boolean connected;
    /**
     * Shared result fields: status, Error_code, Walletamount, SWalletamount and Verify are written
     * by parse for the wallet poll, while status2, Massege and Error_Code are written by
     * parseShopLinks; each task's onPostExecute reads only its own set.
     */
    String status,status2, Massege,Error_Code,Error_code, Walletamount, SWalletamount,Verify;
    AutoCompleteTextView editsearch;
    SearchAdapter adapter;

    /**
     * Parallel arrays indexed together: entry i of Id, Name, URL and Image describe the same shop
     * link, and they are reallocated on every successful shop-link parse.
     */
    String[] Id;
    String[] Name;
    String[] URL;
    String[] Image;
    private GridLayoutManager lLayout;
    /**
     * Shop entries are appended by parseShopLinks and never cleared in this class, so the strip
     * adapter is given this same list.
     */
    ArrayList<URLList> arraylist = new ArrayList<URLList>();

    /**
     * Request body shared by both tasks; each task assigns it in doInBackground immediately before
     * building its own request.
     */
    RequestBody postBody;
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    String PicPAth,Url,Wamount;
    /**
     * Created in onCreate on the main thread, so m_Runnable and the tasks it starts are launched
     * from the UI thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_dashboard);

        manager = new SessionManager();
        Connection = new CheckInternetConnnection(Dashboard.this);
        activityHandler = new ActivityHandler(this);
        WalletAmount = findViewById(R.id.text);
        PrepaidM = findViewById(R.id.premobile);
        PostpaidM = findViewById(R.id.postpaid);
        DTH = findViewById(R.id.dth);
        DataCard = findViewById(R.id.datacard);
        Broadband = findViewById(R.id.broadband);
        LandLine = findViewById(R.id.landline);
        Electicbill = findViewById(R.id.eletricbill);
        GasBill = findViewById(R.id.gas);
        WaterBill = findViewById(R.id.water);
        Insurance = findViewById(R.id.insurance);
        MTS = findViewById(R.id.mts);
        RelianceJIO = findViewById(R.id.jio);
        MTNLMumbai = findViewById(R.id.mtnlmu);
        Addmoney = findViewById(R.id.addmoney);
        Sendmoney = findViewById(R.id.sendmoney);
        Marchent = findViewById(R.id.marchent);
        Ewallet = findViewById(R.id.ewallet);
        More = findViewById(R.id.more);
        Download = findViewById(R.id.download);


        editsearch = findViewById(R.id.search);

        // Shop links are requested only here, once per creation and only when online; a later
        // return of connectivity does not fetch them.
        connected = Connection.Checkconnection();
        if (connected == true) {
            new shopingurl().execute();
        }

        mHandler = new Handler();
        // First wallet poll runs one second after creation; m_Runnable then keeps rescheduling
        // itself.
        mHandler.postDelayed(m_Runnable, 1000);


        // Every tile below follows the same pattern: start its activity, then apply the push-left
        // enter and exit animations.
        Notification.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, NotificationActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        Ewallet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, EwalletActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        Marchent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, PayMarchantActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Sendmoney.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, SendMoneyActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Addmoney.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other tiles, no overridePendingTransition follows, so this screen
                // opens with the default transition.
                startActivity(new Intent(Dashboard.this, AddPaymentActivity.class));
            }
        });

        PrepaidM.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, PrepaidmobileActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


            }
        });
        PostpaidM.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, PostpaidMobileActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        DTH.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, DTHRechargeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        DataCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, DataCardRechargeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Broadband.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, BroadbandActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        LandLine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, LandLineRechargeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        Electicbill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, ElectricRechargeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        GasBill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, GasbillingActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        WaterBill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, WaterbillActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Insurance.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, InsurancebillActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        MTS.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, MTSRechargeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


        RelianceJIO.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, JIORechargeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


        MTNLMumbai.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, MTNLMubaiActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        More.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, NorvovoActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        Download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(Dashboard.this, DownloadApk.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


        Pic = findViewById(R.id.profile_image);
        Username = findViewById(R.id.username);
        Sponserid = findViewById(R.id.sponsorid);
        Alertmarquee = findViewById(R.id.textmarque);
        Alertmarquee.setSelected(true);

        Username.setText(manager.getCustName(Dashboard.this, "custname"));
        // Two session flags decide the header: the account flag must be "1" before the second
        // verification flag is checked; otherwise the sponsor line reads "Account  inactive" and a
        // dialog asks for email verification.
        String Accountverify = manager.getVerifyStatusac(Dashboard.this, "verifystatusac");
        if(Accountverify.equalsIgnoreCase("1")) {
            String verify = manager.getVerifyStatus(Dashboard.this, "verifystatus");
            // With both flags "1", the sponsor id is shown and the alert marquee hidden; with only
            // the first, the marquee stays visible and the sponsor id is not set here.
            if(verify.equalsIgnoreCase("1")){
                Sponserid.setText(manager.getSponsorid(Dashboard.this, "sponsorid"));
                Alertmarquee.setVisibility(View.GONE);
            }else{
                Alertmarquee.setVisibility(View.VISIBLE);
            }
        }else{
            Sponserid.setText("Account  inactive");
             DismissDialog(Dashboard.this, "Email id not verify.To verify email id click on url send to your registered email id");
        }
         Wamount = manager.getWalletAmount(Dashboard.this, "walletamount");
        // A stored amount that is empty or the literal text "null" is shown as 0; for example a
        // stored "250" is displayed as " 250" with the leading space kept.
        if(Wamount.equalsIgnoreCase("") || Wamount.equalsIgnoreCase("null")){
            WalletAmount.setText(" " +"0");
        }else{
            WalletAmount.setText(" " + Wamount);
        }

         // The picture path is read through the same getter used for the sponsor id, but under the
         // key "picpath".
         PicPAth = manager.getSponsorid(Dashboard.this, "picpath");
        // A path equal to the bare picture folder means no profile picture was uploaded
        if (!PicPAth.equalsIgnoreCase("http://api.example/apisevices1/Custpic/")) {

            // Disk caching is turned off, so Glide does not reuse a disk copy of the picture and
            // loads it again from the path.
            Glide.with(this)
                    .load(PicPAth)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(Pic);
        }
    }


    /**
     * JSON Parser *
     */
    public void parse(String jsonString) {

        // Called from WalletamountAsyn on its background thread; a null reply, or a JSONException
        // part way through, leaves the later fields holding whatever the previous poll stored.
        if (jsonString != null) {
            try {
                JSONObject jobj = new JSONObject(jsonString);
                status = jobj.getString("error");
                Error_code = jobj.getString("error_code");

                // The amounts and verify flag are read only when error_code is "200", which is the
                // same code onPostExecute requires before using them.
                if(Error_code.equalsIgnoreCase("200")) {
                    Walletamount = jobj.getString("wallet");
                    SWalletamount=jobj.getString("swallet");
                    Verify=jobj.getString("verify");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Each tick checks connectivity and starts a fresh wallet task only when online, but
     * reschedules itself 60 seconds later in either case, so polling continues through offline
     * periods.
     */
    private final Runnable m_Runnable = new Runnable() {
        public void run()

        {
            connected = Connection.Checkconnection();
            if (connected == true) {
                new WalletamountAsyn().execute();

            }
            mHandler.postDelayed(m_Runnable, 60 * 1000);

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending callback stops future polls while the screen is not visible; a task
        // already running still finishes and updates the views.
        mHandler.removeCallbacks(m_Runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts polling after a stop with the same one-second first delay used in onCreate.
        mHandler.postDelayed(m_Runnable, 1000);
    }


    /**
     * Shows a message in a title-less dialog built from R.layout.dialog; only the cancel image is
     * given a click handler that dismisses it.
     */
    public void DismissDialog(final Activity activity, String massage ){


        final Dialog dialog = new Dialog (activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Not cancelable, so back and outside touches do not close it; the cancel image is the way
        // out.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog);

        TextView Text = dialog.findViewById(R.id.text_dialog);

        Text.setText(massage);

        ImageView canceldialog = dialog.findViewById(R.id.cancel);

        Button button = dialog.findViewById(R.id.btn_dialog);

        canceldialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();



            }

        });

        dialog.show();

    }
    /**
     * Called from shopingurl on its background thread; status, message and error code are read
     * first, and a missing key throws JSONException, which is printed and leaves the list
     * unchanged.
     */
    public void parseShopLinks(String jsonString) {

        if (jsonString != null) {
            try {
                JSONObject jobj = new JSONObject(jsonString);
                status2= jobj.getString("error");
                Massege = jobj.getString("Message");
                Error_Code = jobj.getString("error_code");

                // Getting JSON Array node
                JSONArray commentArray = jobj.optJSONArray("result");

                if (status2.equalsIgnoreCase("OK") && Error_Code.equalsIgnoreCase("200")) {

                    // Arrays are sized to the result count; for example a reply with three results
                    // gives four arrays of length 3 and appends three URLList entries.
                    Id = new String[commentArray.length()];
                    Name = new String[commentArray.length()];
                    URL = new String[commentArray.length()];
                    Image = new String[commentArray.length()];


                    for (int i = 0; i < commentArray.length(); i++) {
                        Id[i] = commentArray.getJSONObject(i).getString("id");
                        Name[i] = commentArray.getJSONObject(i).getString("name");
                        URL[i] = commentArray.getJSONObject(i).getString("link");
                        Image[i] = commentArray.getJSONObject(i).getString("image");

                        URLList wp = new URLList(Id[i], Name[i], URL[i], Image[i]);
                        arraylist.add(wp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Fetches the wallet amounts
     **/

    private class WalletamountAsyn extends AsyncTask<String, Void, String> {

        /**
         * Defaults to "1" and becomes "0" only when the HTTP call throws IOException; the server's
         * own verdict is carried separately in status and Error_code.
         */
        private String Status = "1";
        private String ou_response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();

                // The wallet request carries only the customer id taken from the session.
                jsonObject.put("id", manager.getCustId(Dashboard.this, "custid"));

                postBody = RequestBody.create(JSON, jsonObject.toString());



            } catch (JSONException e1) {
            }
            // A new client is built for each poll, with 10-second connect and write timeouts and a
            // 20-second read timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)

                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/getwalletamount.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // The body is read fully and trimmed before it is closed; parse then runs here, so
                // the shared fields are filled before onPostExecute reads them.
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
        protected void onPostExecute(String result) {

            try {
                // The update branch needs all three checks: a completed call, status "OK" and code
                // "200"; a reply of FAIL with 101 fails the second check and falls through to the
                // ignored branches.
                if (result.equalsIgnoreCase("1") && status.equalsIgnoreCase("OK")  && Error_code.equalsIgnoreCase("200")) {

                    // An empty sub-wallet value is stored as "0", so the session never keeps a
                    // blank sub-wallet amount.
                    if (SWalletamount.equalsIgnoreCase(""))
                    {
                        SWalletamount="0";

                    }

                    // Writing the three values back to the session lets the next onCreate show the
                    // latest amounts and verification state before any poll completes.
                    manager.setSubwallet(Dashboard.this, "subwallet", SWalletamount);
                    manager.setWalletAmount(Dashboard.this, "walletamount", Walletamount);
                    manager.setVerifyStatus(Dashboard.this, "verifystatus", Verify);
                    WalletAmount.setText(" " + Walletamount);

                    // A verify flag of "1" reveals the sponsor id and hides the marquee; any other
                    // value leaves the header as it was and does not show the marquee again.
                    if (Verify.equalsIgnoreCase("1")) {
                        Sponserid.setText(manager.getSponsorid(Dashboard.this, "sponsorid"));
                        Alertmarquee.setVisibility(View.GONE);
                    }
                } else if (result.equalsIgnoreCase("1") && status.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("101")) {
                    // ignored
                }
                else if (result.equalsIgnoreCase("1") && status.equalsIgnoreCase("FAILED") && Error_code.equalsIgnoreCase("101")) {
                    // ignored
                }else if (result.equalsIgnoreCase("1") && status.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")) {
                    // Code 107 with FAIL sends the user to the deactivation screen; email and id
                    // are put into the intent before clearSession, so they are still available
                    // after the session is cleared.
                    Intent in = new Intent(Dashboard.this, DeactivateActivity.class);
                    in.putExtra("email", manager.getEmail(Dashboard.this, "email"));
                    in.putExtra("id", manager.getCustId(Dashboard.this, "custid"));
                    clearSession();
                    startActivity(in);
                    // Finishing removes the dashboard from the back stack, so returning from the
                    // deactivation screen does not reopen it.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                }


            }catch (Exception e) {
                // Any exception in the branch checks or updates, including one from a result field
                // that was never filled, is printed, and the screen keeps its current values.
                e.printStackTrace();
            }


        }

        ;


    }

    /**
     * Fetches the shopping links
     **/

    private class shopingurl extends AsyncTask<String, Void, String> {

        /**
         * This task's own status field hides the activity's wallet status within the task; the
         * server verdict for shop links is read from status2 and Error_Code.
         */
        private String status = "0";
        private String ou_response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id", manager.getCustId(Dashboard.this, "custid"));

                // Unlike the wallet poll, this request also sends the stored IMEI and token along
                // with the customer id.
                jsonObject.put("imei", manager.getIMEI(Dashboard.this, "imei"));
                jsonObject.put("token", manager.getToken(Dashboard.this, "token"));


                postBody = RequestBody.create(JSON, jsonObject.toString());

            } catch (JSONException e1) {
            }
            // Same per-call client setup as the wallet poll, but with a 30-second read timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)

                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example/apisevices1/Getshopurl.php")
                    .post(postBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                ou_response = response.body().string().trim();
                status = "1";
                response.body().close();
                // Parsing here, before the return, makes sure arraylist and the result fields are
                // ready when onPostExecute runs.
                parseShopLinks(ou_response);

            } catch (IOException e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK")  && Error_Code.equals("200")) {


                    // A span count of 1 with horizontal orientation lays the shop links out as a
                    // single scrolling row.
                    lLayout = new GridLayoutManager(Dashboard.this, 1);
                    lLayout.setOrientation(GridLayoutManager.HORIZONTAL);

                    RecyclerView rView = (RecyclerView)
                            findViewById(R.id.recycler_view);

                    // Nested scrolling is turned off so this strip does not hand its scroll
                    // gestures on to an enclosing scrolling parent.
                    rView.setNestedScrollingEnabled(false);
                    rView.setHasFixedSize(true);
                    rView.setLayoutManager(lLayout);
                    // The strip adapter uses arraylist itself, while the search adapter below gets
                    // its own copy, so changes the search adapter makes to its list do not reach
                    // the strip's list.
                    rView.setAdapter(new CuelinkAdapter(Dashboard.this, arraylist));

                    adapter = new SearchAdapter(Dashboard.this, new ArrayList<URLList>(arraylist));
                    editsearch.setAdapter(adapter);
                } else if (result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && (Error_Code.equalsIgnoreCase("101")|| Error_Code.equalsIgnoreCase("105"))) {

                    // For FAIL with code 101 or 105 the server's message is shown as a long toast;
                    // any other combination leaves the screen unchanged.
                    Toast.makeText(Dashboard.this,Massege,Toast.LENGTH_LONG).show();
                }


            }catch (Exception e) {
                e.printStackTrace();
            }


        }

        ;


    }


}
