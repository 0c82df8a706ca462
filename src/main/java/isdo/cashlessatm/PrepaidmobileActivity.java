/*
 * Lets the user recharge a prepaid mobile number by picking an operator, entering a number and an
 * amount, and optionally applying a coupon from another screen. A tap on Recharge validates the
 * fields and starts a background task that posts them as JSON. The task parses the reply into
 * shared fields, and the UI thread then branches on them. On success the screen hands the returned
 * value to a web view and closes; on known failure codes it shows the server message; otherwise it
 * shows a generic error and re-enables the button.
 */
package isdo.cashlessatm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import isdo.cashlessatm.offer.OfferActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepaidmobileActivity extends BaseActivity {
	String[] ArrOperator = { "Select", "AIRCEL", "AIRTEL", "BPL", "BSNL",
			"BSNL VALIDITY/ SPECIAL", "IDEA", "LOOP MOBILE", "MTNL",
			"MTNL SPECIAL", "MTS", "RELIANCE CDMA", "RELIANCE GSM", "S-TEL",
			"TATA", "DOCOMO GSM", "DOCOMO GSM SPECIAL", "UNINOR",
			"UNINOR SPECIAL", "VIDEOCON SPECIAL", "VIDEOCON", "VIRGIN GSM",
			"VIRGIN CDMA", "VODAFONE","DOCOMO CDMA","TATA WALKY" };

	/**
	 * Parallel to ArrOperator: the spinner position indexes both arrays, so both must keep the
	 * same length and order; for example, position 0 maps to "0" and position 1 to "11".
	 */
	String[] ArrOperatorCode = {"0","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","68","69"};

	String Circlecode, OpCode;
	String Stroperator, StrContact, StrAmount;
	String Status = "FAILURE";
	/******
	 * 11 Aircel 12 Airtel 13 BPL 14 BSNL 15 BSNL VALIDITY/ SPECIAL 16 IDEA 17
	 * LOOP MOBILE 18 MTNL 19 MTNL SPECIAL 20 MTS 21 RELIANCE CDMA 22 RELIANCE
	 * GSM 23 S-TEL 24 TATA 25 DOCOMO GSM 26 DOCOMO GSM SPECIAL 27 UNINOR 28
	 * UNINOR SPECIAL 29 VIDEOCON SPECIAL 30 VIDEOCON 31 VIRGIN GSM 32 VIRGIN
	 * CDMA 33 VODAFONE
	 ********/
	EditText Amount;
	TextView Errorop, Errorcir,CStatus,Coupan;
	Button Recharge;
	String Operator_id = "", mTXNId;
	CheckInternetConnnection Connection;
	Progressbar progress;
	ActivityHandler activityHandler;
	boolean connected;
	SpannableStringBuilder ssbuilder;
	SessionManager manager;
	String Username, Password;
	String integer = "^[0-9]*$";
	String formattedDate;
	String Dispercent="";
	Spinner Operator, Circle;
	EditText Mobile;
	String status,status1,status2,Error_code,Messagetext,URL;
	String rUser_Txid, rStatus, rAmount, rNumber,Transaction_id;
	public static final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");
	RequestBody postBody;
	Float CAmount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_prepaidmobile);
		manager = new SessionManager();
		Connection = new CheckInternetConnnection(this);
		activityHandler = new ActivityHandler(this);
		progress = Progressbar.getInstance();
		Operator = findViewById(R.id.operator);
		Mobile = findViewById(R.id.contact);
		Amount = findViewById(R.id.amount);
		Recharge = findViewById(R.id.recharge);
		Errorop = findViewById(R.id.textoperator);
		CStatus=findViewById(R.id.status);
		Coupan=findViewById(R.id.coupan);

		Title.setText("Recharge prepaid mobile");
		// Captures the time the screen is created, formatted as day/month/year with 24-hour clock
		// time.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		formattedDate = df.format(c.getTime());

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, ArrOperator);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Operator.setAdapter(adapter);

		Operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Keeps the display name and its matching code together; both are sent in the
				// request, and the name is checked against "Select" before sending.
				Stroperator = Operator.getSelectedItem().toString();
				OpCode = ArrOperatorCode[position];
				Errorop.setText("Operator");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Coupan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier coupon so a stale percentage is not sent if the offer screen
				// returns nothing.
				Dispercent="";
				CStatus.setVisibility(View.GONE);
				StrAmount=Amount.getText().toString();
				// An amount is required first because it is passed to the offer screen.
				if (StrAmount.equals("")){
					Toast.makeText(PrepaidmobileActivity.this,"Please Insert Amount",Toast.LENGTH_SHORT).show();
				}
				else{
					Intent i=new Intent(PrepaidmobileActivity.this,OfferActivity.class);
					i.putExtra("Amount",Amount.getText().toString());
					startActivityForResult(i,2);
				}
			}
		});

		Recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connected = Connection.Checkconnection();
				Random r = new Random();
				// Client-side transaction id in the range 0 to 987653; it is sent as "usertx" and
				// passed on to the web view on success.
				mTXNId = String.valueOf(r.nextInt(987654));

				StrContact = Mobile.getText().toString();
				StrAmount = Amount.getText().toString();
				Float.valueOf(manager.getWalletAmount(PrepaidmobileActivity.this, "walletamount"));

				// Checks run in order and stop at the first failure, so only one error is shown
				// per tap. The length test counts characters only, so the number must be exactly
				// 10 characters long.
				if(StrContact.equals("")){

					ssbuilder = activityHandler.SetEmptymessage("Mobile Number Required");
					Mobile.setError(ssbuilder);
					Mobile.requestFocus();

				}else if(StrContact.length() !=10){
					ssbuilder = activityHandler.SetEmptymessage("10 Digit Mobile Number Required");
					Mobile.setError(ssbuilder);
					Mobile.requestFocus();

				}else if(StrAmount.equals("")){
					ssbuilder = activityHandler.SetEmptymessage("Amount Required");
					Amount.setError(ssbuilder);
					Amount.requestFocus();

				}else if(Stroperator.equals("Select")){
					Errorop.setText("Select Operator");
					Toast.makeText(PrepaidmobileActivity.this,"Select Operator",Toast.LENGTH_SHORT).show();

				}else{

					if(connected){

						new PreMobileRechargeAsyn().execute();
						// Disabled after starting the task to block duplicate submissions. Each
						// non-success branch in onPostExecute turns it back on.
						Recharge.setClickable(false);

					}else{
						Toast.makeText(PrepaidmobileActivity.this,"No internet connection",Toast.LENGTH_SHORT).show();

					}

				}

			}
		});

	}
	 /**
	  * Runs on the background thread and fills fields that onPostExecute reads later.
	  */
	 public void parse (String response){

		if (response !=null){
			// Resetting to empty strings lets the later equality checks run without a null value.
			// If a key is missing, getString throws, the remaining fields keep their earlier
			// values, and a blank status2 sends onPostExecute to the generic error branch.
			status2 = Error_code = "";
			try {
				JSONObject jsonObject = new JSONObject(response);

				status2 =jsonObject.getString("error");
				Error_code =jsonObject.getString("error_code");
				Messagetext =jsonObject.getString("Message");
				// The "id" value is used as the address loaded by the web view on success.
				URL =jsonObject.getString("id");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null result are checked. Any returned data marks the
		// coupon as applied, and its "percent" extra becomes the discount sent with the next
		// recharge.
		if (requestCode==2&& data!=null){
			CStatus.setVisibility(View.VISIBLE);
			Dispercent =data.getStringExtra("percent");
			CStatus.setText("Coupon Apply");
		}
	}

	private class PreMobileRechargeAsyn extends AsyncTask<String, Void, String> {
		private String ou_response;
		/**
		 * Shadows the activity's status1 field; "1" means an HTTP reply body was read, and "0"
		 * means the call threw an I/O error.
		 */
		private String status1="0";

		@Override
		protected void onPreExecute() {

			progress.ShowProgressbar(PrepaidmobileActivity.this,
					"Please wait....");
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", manager.getCustId(
						PrepaidmobileActivity.this, "custid"));
				jsonObject.put("imei", manager.getIMEI(
						PrepaidmobileActivity.this, "imei"));
				jsonObject.put("token", manager.getToken(
						PrepaidmobileActivity.this, "token"));
				jsonObject.put("contact", StrContact);
				// Session values and form values are combined into one JSON body. The amount is
				// sent as the raw text that was typed.
				jsonObject.put("operator_name", Stroperator);
				jsonObject.put("cust_sponserid", manager.getSponsorid(
						PrepaidmobileActivity.this, "sponsorid"));
				jsonObject.put("operator", OpCode);
				jsonObject.put("amount", StrAmount);
				jsonObject.put("usertx", mTXNId);
				jsonObject.put("dispercent", Dispercent);

				postBody = RequestBody.create(JSON, jsonObject.toString());

			} catch (JSONException e1) {
			}

			// Connect and write time out after 10 seconds, and reads after 20 seconds. A timeout
			// surfaces as an IOException and yields "0".
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS).build();

			Request request = new Request.Builder()
					.url("https://api.example/apisevices1/recharge.php")
					.post(postBody).build();
			try {

				Response response = client.newCall(request).execute();
				// The body is read as text and trimmed before parsing.
				ou_response=response.body().string().trim();
				status1 ="1";
				response.body().close();

				parse(ou_response);
			} catch (IOException e) {

				e.printStackTrace();
				status1 ="0";
			}

			return status1;
		}

		@Override
		protected void onPostExecute(String status1) {
			progress.dismiss();
			try {

				// Success requires all three conditions: a reply was read, "error" is OK, and
				// "error_code" is 200. Because && short-circuits, status2 is never dereferenced
				// when status1 is "0".
				if(status1.equalsIgnoreCase("1") && status2.equalsIgnoreCase("OK")&& Error_code.equalsIgnoreCase("200")){
					Intent intent=new Intent(PrepaidmobileActivity.this,WebContent.class);
					intent.putExtra("url",URL);
					intent.putExtra("amount", StrAmount);
					intent.putExtra("utxn", mTXNId);
					startActivityForResult(intent,3);
					// Closes this screen right after launching the web view, so the user cannot
					// return to the filled form.
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(status1.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL")&& (Error_code.equalsIgnoreCase("101") || Error_code.equalsIgnoreCase("105") || Error_code.equalsIgnoreCase("106"))){
					Recharge.setClickable(true);
					Toast.makeText(PrepaidmobileActivity.this,Messagetext, Toast.LENGTH_LONG).show();
				} else if(status1.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL") && Error_code.equalsIgnoreCase("107")){
					Recharge.setClickable(true);
					Toast.makeText(PrepaidmobileActivity.this,Messagetext, Toast.LENGTH_LONG).show();
					finish();
				}else{
					Recharge.setClickable(true);
					Toast.makeText(PrepaidmobileActivity.this,"Server error try again", Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {

				e.printStackTrace();

			}
			progress.dismiss();
		}

	}

}
