/*
 * Shows a customer's chain earnings. On creation it checks connectivity: if online, ChaindashAsyn
 * posts the customer id to the chain dashboard endpoint; otherwise a no-connection dialog is
 * shown. The background task passes the response to parse, which copies the JSON values into the
 * activity's string fields. onPostExecute then writes them into the per-level and total views, and
 * saves the sub-wallet value to the session before displaying it. Tapping the wallet amount opens
 * the wallet transfer screen with a slide animation.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChainDashboardActivity extends BaseActivity {
	SessionManager manager;
	CheckInternetConnnection Connection;
	boolean connected;
	TextView Ewalletamount,PCharge,TAmount,Puser1,Puser2,Puser3,Puser4,Puser5,Puser6,
	Puser7,Level1,Level2,Level3,Level4,Level5,Level6,Level7,Totaluserearn,Totalsefearn;
	ActivityHandler activityHandler;
	SpannableStringBuilder ssbuilder;
	/**
	 * Filled by parse from the response and read only in onPostExecute. TAL1 feeds the
	 * self-earning view, and Userl2–Userl8 with TAL2–TAL8 feed the seven user rows.
	 */
	String status,status1,TAL1,TAL2,TAL3,TAL4,TAL5,TAL6,TAL7,TAL8,
	Userl2,Userl3,Userl4,Userl5,Userl6,Userl7,Userl8,Totalu,Totala,subwallet;
	Progressbar progress;
	RequestBody postBody;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_chain_dashboard);
		manager = new SessionManager();
		Title.setText("Chain Dashboard");
		Connection=new CheckInternetConnnection(this);
		activityHandler=new ActivityHandler(this);
		progress=Progressbar.getInstance();
		Ewalletamount=findViewById(R.id.ewamount);
		PCharge=findViewById(R.id.processcharge);
		TAmount=findViewById(R.id.transammount);
		//////////////////////Puser///////////////////
		Puser1=findViewById(R.id.puser1);
		Puser2=findViewById(R.id.puser2);
		Puser3=findViewById(R.id.puser3);
		Puser4=findViewById(R.id.puser4);
		Puser5=findViewById(R.id.puser5);
		Puser6=findViewById(R.id.puser6);
		Puser7=findViewById(R.id.puser7);
		/////////////////////Level//////////////////////////////
		Level1=findViewById(R.id.level1);
		Level2=findViewById(R.id.level2);
		Level3=findViewById(R.id.level3);
		Level4=findViewById(R.id.level4);
		Level5=findViewById(R.id.level5);
		Level6=findViewById(R.id.level6);
		Level7=findViewById(R.id.level7);
		///////////////////////Total Earn////////////////
		Totaluserearn=findViewById(R.id.userearn);
		Totalsefearn=findViewById(R.id.selfearn);
		Ewalletamount.setOnClickListener(new View.OnClickListener() 	{
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ChainDashboardActivity.this,TrasferSTMwalletActivity.class);
				startActivity(i);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}});
		connected=Connection.Checkconnection();
		if(connected)
		{
			// The request is made only when a connection is reported.
			new ChaindashAsyn().execute();
		}else
			activityHandler.DismissDialog(ChainDashboardActivity.this, "No internet Connection");
	}	
	///////////////////Chain Detail///////////////////////////////////////////////////////
	private class ChaindashAsyn extends AsyncTask<String, Void, String> {private String our_response;
	/**
	 * Only records whether a response body was read; the server's "error" value decides what is
	 * shown.
	 */
	private String status="0";
	@Override 
	protected void onPreExecute() { progress.ShowProgressbar(ChainDashboardActivity.this, "Please wait....");}
	@Override
	protected String doInBackground(String... params) { 
	OkHttpClient client = new OkHttpClient();
	// The sole form parameter is the customer id read from the session.
	postBody = new FormBody.Builder()
	.add("Custid",manager.getCustId(ChainDashboardActivity.this, "custid"))
	.build();
	Request request = new Request.Builder()
	.url("https://transfer-api.example/apisevices1/chaindashboard.php")
	.post(postBody)
	.build();
	try {
		Response response = client.newCall(request).execute();
			our_response=response.body().string().trim();
			status="1";
			response.body().close();
			// parse runs on the background thread, so every field is set before onPostExecute
			// reads it on the UI thread.
			parse(our_response);
		} catch (IOException e) {	e.printStackTrace(); status="0";}
	return status;}
	@Override
	protected void onPostExecute(String result) {
		try {
		if(result.equalsIgnoreCase("1") && status1.equalsIgnoreCase("OK"))
		{
			try {
				// Total amount minus TAL1, to two decimals: a Totala of "1500" and a TAL1 of
				// "250.5" give "1249.50".
				String plevel2=String.format("%.2f",Float.valueOf(Totala)-Float.valueOf(TAL1));
				// Each row shows the next level's pair, so Puser1 holds Userl2 and TAL2, and so on
				// up to Puser7 with Userl8 and TAL8.
				Puser1.setText(Userl2+"("+TAL2+")");
				Puser2.setText(Userl3+"("+TAL3+")");
				Puser3.setText(Userl4+"("+TAL4+")");
				Puser4.setText(Userl5+"("+TAL5+")");
				Puser5.setText(Userl6+"("+TAL6+")");
				Puser6.setText(Userl7+"("+TAL7+")");
				Puser7.setText(Userl8+"("+TAL8+")");
				Totaluserearn.setText(Totalu+"("+plevel2+")");
				Totalsefearn.setText(TAL1);
				// Stores the sub-wallet in the session first; the displayed wallet amount and
				// TAmount are then read back from the session.
				manager.setSubwallet(ChainDashboardActivity.this, "subwallet", subwallet);
				Ewalletamount.setText("Rs. "+manager.getSubwallet(ChainDashboardActivity.this, "subwallet"));
				// Total amount minus sub-wallet as a Float, so 1500 - 400 is shown as "1100.0".
				TAmount.setText(""+(Float.valueOf(Totala)-Float.valueOf(manager.getSubwallet(ChainDashboardActivity.this, "subwallet"))));
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		else if(result.equalsIgnoreCase("1") && status1.equalsIgnoreCase("FAIL"))
		{
		}
		else if(result.equalsIgnoreCase("1") && status1.equalsIgnoreCase("FAILED"))
		{
		}
		else if(result.equalsIgnoreCase("0"))
		 {Toast.makeText(ChainDashboardActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();}
		}catch (Exception e) {e.printStackTrace();}
	// Dismissed after every branch, including FAIL and FAILED, which leave the screen unchanged.
	progress.dismiss();}}
	// ///////////////////////////Parsing//////////////////////////////
			public void parse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Keys are read in order, and the first missing one throws. That field and
						// every later one keep their earlier values.
						status1 = jsonObject.getString("error");
						subwallet= jsonObject.getString("swallet");
						///////////////////Level///////////
						Userl2 = jsonObject.getString("tlavel2");
						Userl3 = jsonObject.getString("tlavel3");
						Userl4 = jsonObject.getString("tlavel4");
						Userl5 = jsonObject.getString("tlavel5");
						Userl6 = jsonObject.getString("tlavel6");
						Userl7 = jsonObject.getString("tlavel7");
						Userl8 = jsonObject.getString("tlavel8");
						//////////Total Transaction//////////////////
						TAL1= jsonObject.getString("tal1");
						TAL2= jsonObject.getString("tal2");
						TAL3= jsonObject.getString("tal3");
						TAL4= jsonObject.getString("tal4");
						TAL5= jsonObject.getString("tal5");
						TAL6= jsonObject.getString("tal6");
						TAL7= jsonObject.getString("tal7");
						TAL8= jsonObject.getString("tal8");
						Totalu=jsonObject.getString("tatalu");
						Totala=jsonObject.getString("tatalamount");
						
						
					} catch (JSONException e) {	e.printStackTrace();}}}
}
