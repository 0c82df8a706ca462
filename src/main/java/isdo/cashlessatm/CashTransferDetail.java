/*
 * Collects a customer's bank account details for a cash transfer, checks them on the UI thread and
 * posts them to a remote endpoint from a background task. onCreate wires up the form. Before the
 * 26th of the month it also shows a blocking dialog whose OK closes the screen, and it fills the
 * account type spinner. The Submit listener copies every field into the Str* strings, which
 * AcountDetailAsyn reads when it builds its form body. The response goes to parse, which stores
 * the server's "error" value in status1, and onPostExecute uses that value to choose a success or
 * already-exists dialog. DismissDialog finishes the activity once its message is acknowledged.
 */
package isdo.cashlessatm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CashTransferDetail extends BaseActivity {
	SessionManager manager;
	CheckInternetConnnection Connection;
	boolean connected;
	ConnectivityManager connectivityManager;
	SpannableStringBuilder ssbuilder;
	String status,status1;
	Progressbar progress;
	ActivityHandler activityHandler;
	EditText Accountholder,Reaccount,Accuntno,IFSCcode,Bankname,Branch,Address,Amount,Pancard,Aadharno;
	LinearLayout Lpan,LAadhar;
	/**
	 * Snapshot of the form taken on each Submit tap. The holder name, bank, branch and address are
	 * upper-cased, the other fields are kept as typed, and the background task reads them from
	 * here.
	 */
	String StrPancard,StrBranch,StrAmount,StrActype,StrAccuntno,Strid,StrAccountholder,StrReaccount,StrIFSCcode,StrBankname,StrAddress,StrAadharno;
	/**
	 * Parsed amount, set only after the amount text gets through Float.valueOf.
	 */
	Float Amo;
	Button Submit;
	TextView Errorop;
	Spinner Actype;
	/**
	 * The first entry is a placeholder, and Submit goes no further while it is selected.
	 */
	String[] ACtype={"Select","Saving","Current"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_cash_transfer_detail);
		Title.setText("Cash Transfer Detail");
		manager=new SessionManager();
		Connection=new CheckInternetConnnection(this);
		activityHandler=new ActivityHandler(this);
		progress=Progressbar.getInstance();
		Strid=manager.getCustId(this, "custid");
		Lpan=findViewById(R.id.lpanc);
		LAadhar=findViewById(R.id.ladhar);
		Actype=findViewById(R.id.actype);
		Accountholder=findViewById(R.id.accountholder);
		Accuntno=findViewById(R.id.accountno);
		Reaccount=findViewById(R.id.raccountno);
		IFSCcode=findViewById(R.id.ifsccode);
		Bankname=findViewById(R.id.bname);
		Branch=findViewById(R.id.branch);
		Amount=findViewById(R.id.amount);
		Address=findViewById(R.id.address);
		Pancard=findViewById(R.id.panno);
		Aadharno=findViewById(R.id.adharno);
		Errorop=findViewById(R.id.textoperator);
		Submit=findViewById(R.id.submit);
		///////////////Date////////////////////////////////////////
		Calendar now = Calendar.getInstance();
		// The "dd" pattern gives the day of the month as two digits, so Integer.valueOf turns "05"
		// into 5, and the range is 1 to 31.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
		String Date=simpleDateFormat.format(now.getTime());
		Integer Day=Integer.valueOf(Date);
		// Transfers are only allowed from the 26th of the month onwards
		if(Day<26)
		{
		// On the 20th, for example, DaysLeft is 26 - 20 = 6.
		Integer DaysLeft=26-Day;
		AlertDialog.Builder builder = new AlertDialog.Builder(CashTransferDetail.this);
		builder.setTitle("You Can Transfer Money after"+DaysLeft+"Days");
		builder.create();
		 builder.setPositiveButton("OK",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int which) {
	                    	// The dialog is not cancelable, so OK is the only way out, and it
	                    	// finishes the activity; no transfer can be entered before the 26th.
	                    	finish();
	                    }
	                });
		 builder.setCancelable(false);
		 builder.show();
		}
		/////////////////Account Type///////////////////////////////////////////////////////////////////
		 ArrayAdapter<String> dataAdapter =new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, ACtype);
					dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Actype.setAdapter(dataAdapter);
					Actype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view,
								int position, long id) {
							// Stores the chosen label, which Submit compares with "Select" to
							// require a real account type.
							StrActype=Actype.getSelectedItem().toString();
							// Restores the label next to the spinner, replacing any "Select
							// Account Type" prompt left by an earlier Submit.
							Errorop.setText("Account Type");
						}
						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {
						}
					});
		Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connected=Connection.Checkconnection();
				// Every tap re-reads all fields, so the request carries whatever the form holds at
				// the moment of the tap.
				StrAccountholder=Accountholder.getText().toString().toUpperCase();
				StrAccuntno=Accuntno.getText().toString();
				StrReaccount=Reaccount.getText().toString();
				StrIFSCcode=IFSCcode.getText().toString();
				StrBankname=Bankname.getText().toString().toUpperCase();
				StrBranch=Branch.getText().toString().toUpperCase();
				StrAddress=Address.getText().toString().toUpperCase();
				StrAmount=Amount.getText().toString();
				StrPancard = Pancard.getText().toString();
				StrAadharno=Aadharno.getText().toString();
				// Checks run in a fixed order and stop at the first failure. That field gets an
				// error marker and focus, and later fields are not looked at until it passes.
				if(StrActype.equals("Select"))
				{
					Errorop.setText("Select Account Type");
					Toast.makeText(CashTransferDetail.this, "Select Account Type", Toast.LENGTH_SHORT).show();
				}
				else
					if(StrAccountholder.equals("")) {
						ssbuilder=activityHandler.SetEmptymessage("Account Holder Name Required");
						Accountholder.setError(ssbuilder);
						Accountholder.requestFocus();
					} else
						if(StrAccuntno.equals("")) {
							ssbuilder=activityHandler.SetEmptymessage("Account No Required");
							Accuntno.setError(ssbuilder);
							Accuntno.requestFocus();
						}else
							if(StrReaccount.equals("")){
								ssbuilder=activityHandler.SetEmptymessage("Re-Account No Required");
								Reaccount.setError(ssbuilder);
								Reaccount.requestFocus();
							}else if(!StrAccuntno.equals(StrReaccount)){
									Reaccount.setError("Re-Account No Not Match");
									Reaccount.requestFocus();
								}else
									if(StrIFSCcode.equals("")){
										ssbuilder=activityHandler.SetEmptymessage("IFSC Code Required");
										IFSCcode.setError(ssbuilder);
										IFSCcode.requestFocus();
									}else
										if(StrBankname.equals("")){
											ssbuilder=activityHandler.SetEmptymessage("Bank Name Required");
											Bankname.setError(ssbuilder);
											Bankname.requestFocus();
										}else
											if(StrBranch.equals("")){
												ssbuilder=activityHandler.SetEmptymessage("Branch Name Required");
												Branch.setError(ssbuilder);
												Branch.requestFocus();
											}else if(StrAddress.equals("")){
												ssbuilder=activityHandler.SetEmptymessage("Bank Address Required");
												Address.setError(ssbuilder);
												Address.requestFocus();
											}else
												if(StrAmount.equals("")) {
													ssbuilder=activityHandler.SetEmptymessage("Amount Required");
													Amount.setError(ssbuilder);
													Amount.requestFocus();
												}
					else
												if(!StrAmount.equals(""))
					                            {
                                             try {
                                                 // Text that does not parse, such as "12a", marks the
                                                 // amount field and ends the tap without a request.
                                                 Amo=Float.valueOf(StrAmount);
                                             } catch (NumberFormatException e) {
                                                 Amount.setError(activityHandler.SetEmptymessage("Invalid Amount"));
                                                 return;
                                             }
                                             // Amounts above 5000 need PAN or Aadhar, above 100000 both
                                             if(Amo>5000)
                                             {
                                            	// Reveals the PAN and Aadhar rows so they can be
                                            	// filled in. For example, a first tap with 7500 and
                                            	// both rows empty shows the rows and lands on the
                                            	// Pan card error below.
                                            	Lpan.setVisibility(LinearLayout.VISIBLE);
                        						LAadhar.setVisibility(LinearLayout.VISIBLE);
                                            	if(StrPancard.equalsIgnoreCase("") && StrAadharno.equalsIgnoreCase("") && Amo<=100000)
                        						{
                        							ssbuilder=activityHandler.SetEmptymessage("Pan card number Or Aadhar number required");
                        							Pancard.setError(ssbuilder);
                        							Pancard.requestFocus();
                        						}else if(!StrPancard.equalsIgnoreCase("") && StrAadharno.equalsIgnoreCase("") && Amo<=100000){
                        							// Up to 100000 one identifier is enough. PAN alone
                        							// submits here, and any entered Aadhar, with or
                        							// without PAN, submits in the next branch; 20000
                        							// with only Aadhar goes through that branch.
                        							new AcountDetailAsyn().execute();
                        						}else if(!StrAadharno.equalsIgnoreCase("") && Amo<=100000)
                        						{
                        							new AcountDetailAsyn().execute();
                        						}else if(Amo>100000)
                        						{
                        							// Above 100000 both identifiers are required, and
                        							// PAN is checked first. 150000 with only a PAN
                        							// reaches the Aadhar error.
                        							if(StrPancard.equalsIgnoreCase("")) {
                        								ssbuilder=activityHandler.SetEmptymessage("Pan card number  required");
                        								Pancard.setError(ssbuilder);
                        								Pancard.requestFocus();
                        							}else if(StrAadharno.equalsIgnoreCase("")) {
                        								ssbuilder=activityHandler.SetEmptymessage("Aadhar number required");
                        								Aadharno.setError(ssbuilder);
                        								Aadharno.requestFocus();
                        							}else{
                            							new AcountDetailAsyn().execute();}
                        						}
                                             }
					                    	 else{
					                    		 // At 5000 or less no identifier is needed, so the
					                    		 // rows are hidden and the request goes out at once.
					                    		 Lpan.setVisibility(LinearLayout.GONE);
					     						LAadhar.setVisibility(LinearLayout.GONE);
					                    		 new AcountDetailAsyn().execute();
					                    	 }
					                            }
			}
		});
	}
	/**
	 * Posts the snapshot taken by the last Submit tap. Its own status only says whether a response
	 * body was read; the server's verdict comes through parse into status1.
	 */
	private class AcountDetailAsyn extends AsyncTask<String, Void, String> {private String ou_response;
		private String status="0";
		@Override
		protected void onPreExecute() { progress.ShowProgressbar(CashTransferDetail.this, "Please wait....");}
		@Override
		protected String doInBackground(String... params) {
			OkHttpClient client = new OkHttpClient();
			// Sends the account type, account number, holder, IFSC, bank, branch, address and both
			// identifiers, with empty strings for any identifier left blank.
			FormBody postBody = new FormBody.Builder()
					.add("Custid",manager.getCustId(CashTransferDetail.this, "custid"))
					.add("Custname",manager.getCustName(CashTransferDetail.this, "custname"))
					.add("Accouttype",StrActype)
					.add("Accoutno",StrAccuntno)
					.add("AcHoldername", StrAccountholder)
					.add("Ifsccode", StrIFSCcode)
					.add("Bankname", StrBankname)
					.add("Bankbranch", StrBranch)
					.add("BankAddress", StrAddress)
					.add("Panno", StrPancard)
					.add("Aadharno", StrAadharno)
					.build();
			Request request = new Request.Builder()
					.url("https://transfer-api.example/apisevices1/cash_Transfer_AC_Detail.php")
					.post(postBody)
					.build();
			try {
				Response response = client.newCall(request).execute();
				// The whole body is read as a string. status becomes "1" for any body that comes
				// back, so the outcome is decided from status1.
				ou_response=response.body().string().trim();
				status="1";
				response.body().close();
				// parse runs on the background thread, so status1 is set before onPostExecute runs
				// on the UI thread.
				parse(ou_response);
			} catch (IOException e) {	e.printStackTrace(); status="0";}
			return status;}
		@Override
		protected void onPostExecute(String result) {
			try {
				// "OK" (any case) shows the success dialog, "FAIL" (trimmed, exact case) shows the
				// already-exists dialog, and anything else shows the toast.
				if(result.equalsIgnoreCase("1") && status1.equalsIgnoreCase("OK"))
				{
			         DismissDialog(CashTransferDetail.this, "Account Detail Submitted Successfully");
				}else if(result.equalsIgnoreCase("1") && status1.trim().equals("FAIL"))
				{
				DismissDialog(CashTransferDetail.this, "Account Detail Already Exist");
				}else
				{ Toast.makeText(CashTransferDetail.this, "Request Pending please wait", Toast.LENGTH_SHORT).show();progress.dismiss();}
					}catch (Exception e) {e.printStackTrace();}
			// Dismissed here as well, so the progress bar closes on every branch, including when
			// an exception is caught above.
			progress.dismiss();}}
	// ///////////////////////////Parsing//////////////////////////////
	public void parse(String response) {
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Only the "error" key is read. A malformed body or a missing key leaves status1
				// at its previous value.
				status1 = jsonObject.getString("error");
			} catch (JSONException e) {	e.printStackTrace();}}}
	/**
	 * Shows a message in the custom dialog layout with no title bar. The dialog cannot be
	 * cancelled, and its OK button both dismisses it and finishes the activity.
	 */
	public void DismissDialog(final Context context, String Message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog);		
		TextView Msg = dialog.findViewById(R.id.text_dialog);
		Msg.setText(Message);	
		Button OK = dialog.findViewById(R.id.btn_dialog);
		OK.setVisibility(View.VISIBLE);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}});
		dialog.show();}
}
