/*
 * Implements a recharge screen: the user picks a category and a tab, chooses an operator and a
 * circle from two spinners, and submits a recharge only after entering a one-time password. Every
 * server call is a SOAP request made in a fragment method that stores its parsed reply in a field
 * (jsonOperators, jsonData, jObject, OTP, responsedata, mailStatus). Each call is started by an
 * AsyncTask whose doInBackground invokes that method and whose onPostExecute reads the field on
 * the UI thread to fill a spinner or show a dialog. The fields rType and sType are shared state:
 * category buttons set sType and a default rType, tab layouts derive rType from sType, and rType
 * is then sent as the operator type, recharge Type and Mode. Submitting first fetches an OTP; only
 * a matching entry starts the recharge, and a countdown exposes a resend button that first resends
 * the OTP and then mails an administrator.
 */
package solnelia.com.msdreamapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import solnelia.com.msdreamapp.util.Text_font_ARIAL_narrow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fragment holding all views, request constants and reply fields; its inner AsyncTask classes read
 * and write these fields directly rather than passing values through AsyncTask parameters.
 */
public class recharge extends Fragment {
	
	 /**
	  * Three category buttons, plus the image buttons that submit and cancel the form.
	  */
	 ImageView prepaid,postpaid, utility,cancel,submit;
	 /**
	  * The three tab layouts under a category; clicking one recomputes rType from sType.
	  */
	 RelativeLayout recharge1,recharge2,recharge3;
	 /**
	  * Assigned from each new OTP dialog, so AsyncSendMail writes into the dialog that was opened
	  * last.
	  */
	 TextView lblMsg;
	 android.widget.Spinner spnOperator,spnCircle;
	
	String SPName;
	/**
	 * Static, so every instance of this fragment shares one value and the last newInstance or
	 * onCreate call wins.
	 */
	private static String UserID;
	
	EditText txtAmount, txtMobile,txtAccountno,txtstdcode;
	/**
	 * sType is the category (1 prepaid, 2 postpaid, 3 utility); rType runs from 1 to 8 and is
	 * sType's tab choice, e.g. postpaid plus second tab gives 5.
	 */
	int rType=1,sType=1;
	/**
	 * Every request uses this namespace and endpoint; each SOAP action is the namespace followed
	 * by the method name.
	 */
	private final String NAMESPACE = "http://tempuri.org/";
	private final String URL = "https://api3.rechargeservice.example/membersapi.asmx?WSDL";

	// Recharge Details
	private final String SOAP_ACTION = "http://tempuri.org/NewRechargeRequest";
	private final String METHOD_SPNAME = "NewRechargeRequest";
	
	//One Time Password
	private final String SOAP_ACTION2 = "http://tempuri.org/SetOTPExpress";
	private final String METHOD_SPNAME2 = "SetOTPExpress";
	/**
	 * Written on a background thread by UploadImage and SetOTPExpress, and read later on the UI
	 * thread by onPostExecute and the OTP dialog's OK handler.
	 */
	private String responsedata,OTP;
	/**
	 * Static so that Golden_Timer.onFinish can reach the resend button of the latest OTP dialog.
	 */
	private static Button btnResendOTP;
	private static Golden_Timer golden_timer;
	
	//Get Mobile Operators
	private final String SOAP_ACTION3 = "http://tempuri.org/GetMobileOperator";
	private final String METHOD_SPNAME3 = "GetMobileOperator";
	String OperatorCode="";
	/**
	 * Filled by getSponsorName and turned into spinner items by findSponsorName.onPostExecute; it
	 * keeps its old value if a later call fails.
	 */
	private JSONArray jsonOperators;
	
	//Find Circle and Operator 
	private final String SOAP_ACTION_FIND_CIRCLE = "http://tempuri.org/FindOperatorCircle";
	private final String METHOD_SPNAME_FIND_CIRCLE = "FindOperatorCircle";
	/**
	 * Reply of the circle lookup, expected to carry the keys "circle" and "operator".
	 */
	private JSONObject jObject;
	
	//All Circles
	private final String SOAP_ACTION_CIRCLE = "http://tempuri.org/GetMobileCircles";
	private final String METHOD_SPNAME_CIRCLE = "GetMobileCircles";
	/**
	 * Circle list read by AsyncGetCircles, each entry holding CircleID and CircleName.
	 */
	private JSONArray jsonData; 
	
	//Resend OTP
	private final String SOAP_ACTION_RESEND = "http://tempuri.org/ResendOTPRecharge";
	private final String METHOD_NAME_RESEND = "ResendOTPRecharge"; 
	
	//Send Mail For OTP
	private final String SOAP_ACTION_SENDMAIL = "http://tempuri.org/SendMailForOTP";
	private final String METHOD_NAME_SENDMAIL = "SendMailForOTP";
	/**
	 * Set by sendmail and shown in lblMsg by AsyncSendMail; it starts as an empty string.
	 */
	public static String mailStatus="";
	
	/**
	 * Stores the user id in the static field and in the arguments bundle, so onCreate can restore
	 * it when the system recreates the fragment.
	 */
	public static recharge newInstance(String userid){
		
		recharge frag=new recharge();
		UserID=userid;
		Bundle args=new Bundle();
		args.putString("UserID", userid);
		frag.setArguments(args);
		return frag;
	}
	 Text_font_ARIAL_narrow text1,text2,text3;
	 LinearLayout ly_std,ly_accountno,ly_circle;
	 
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring from the arguments keeps UserID set after recreation, when newInstance is not
		// called again.
		if(getArguments()!=null)
			UserID=getArguments().getString("UserID");
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 // Binds every view before any listener is attached, because the listeners and AsyncTasks
		 // use these fields.
		 View v=inflater.inflate(R.layout.fragment_recharge, container, false);
		 prepaid=(ImageView)v.findViewById(R.id.btn_prepaid);
		 postpaid=(ImageView)v.findViewById(R.id.btn_postpaid);
		 utility=(ImageView)v.findViewById(R.id.btn_utility);
		 
		 recharge1=(RelativeLayout)v.findViewById(R.id.ly_btn_recharge1);
	     recharge2=(RelativeLayout)v.findViewById(R.id.ly_btn_recharge2);
		 recharge3=(RelativeLayout)v.findViewById(R.id.ly_btn_recharge3);
		 
		 text1=(Text_font_ARIAL_narrow)v.findViewById(R.id.textView1);
		 text2=(Text_font_ARIAL_narrow)v.findViewById(R.id.textView2);
		 text3=(Text_font_ARIAL_narrow)v.findViewById(R.id.textView3);
		 
		 spnOperator=(Spinner)v.findViewById(R.id.spnOperator);
		 spnCircle=(Spinner)v.findViewById(R.id.spnCircle);
		
		 
		 submit=(ImageView)v.findViewById(R.id.btn_upload);
		 cancel=(ImageView)v.findViewById(R.id.btn_cancel);
		 
		 
		 ly_std=(LinearLayout)v.findViewById(R.id.ly_std);
		 ly_accountno=(LinearLayout)v.findViewById(R.id.ly_accountno);
		 ly_circle=(LinearLayout)v.findViewById(R.id.ly_circle);
		 
		 txtMobile=(EditText)v.findViewById(R.id.subscriptionno);
		 txtAccountno=(EditText)v.findViewById(R.id.txtaccountno);
		 txtAmount=(EditText)v.findViewById(R.id.txtAmount);
		 txtstdcode=(EditText)v.findViewById(R.id.txtstd);
		 
		 // The operator list is loaded for the initial rType of 1; circles do not depend on rType,
		 // so they are loaded only here.
		 new findSponsorName(getActivity()).execute();
		 new AsyncGetCircles(getActivity()).execute();
		 
		 // Prepaid sets sType 1 and rType 1, shows all three tabs and the circle picker, marks the
		 // first tab as selected and reloads operators.
		 prepaid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMobile.setHint("Subscription No.");
				recharge3.setVisibility(View.VISIBLE);
				ly_accountno.setVisibility(View.GONE);
				ly_std.setVisibility(View.GONE);
				ly_circle.setVisibility(View.VISIBLE);
				
				text1.setText("MOBILE");
				  text2.setText("DTH");
				  text3.setText("DATA CARD");
				  
				  recharge1.setBackgroundResource(R.drawable.tab_bg);
			      recharge2.setBackgroundResource(R.drawable.tab_bg_hover);
				  recharge3.setBackgroundResource(R.drawable.tab_bg_hover);
				  rType=1;
				  sType=1;
				  
				prepaid.setImageResource(R.drawable.prepaid_hover);
				postpaid.setImageResource(R.drawable.postpaid);
				utility.setImageResource(R.drawable.utility);
				
				new findSponsorName(getActivity()).execute();
				
			}
		});
		 
		 // Postpaid hides the third tab, so only rTypes 4 and 5 can be reached from this category.
		 postpaid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMobile.setHint("Subscription No.");
				recharge3.setVisibility(View.GONE);
				ly_accountno.setVisibility(View.GONE);
				ly_std.setVisibility(View.GONE);
				ly_circle.setVisibility(View.VISIBLE);
				
				text1.setText("MOBILE/DATA CARD");
			    text2.setText("LAND LINE");
				  
				  recharge1.setBackgroundResource(R.drawable.tab_bg);
			      recharge2.setBackgroundResource(R.drawable.tab_bg_hover);
				  rType=4;
				  sType=2;
				  
				prepaid.setImageResource(R.drawable.prepaid);
				postpaid.setImageResource(R.drawable.postpaid_hover);
				utility.setImageResource(R.drawable.utility);
				new findSponsorName(getActivity()).execute();
				
			}
		});
		 
		 // Utility hides the circle picker, so a utility recharge still sends whatever circle is
		 // selected in the spinner.
		 utility.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMobile.setHint("Subscription No.");
				recharge3.setVisibility(View.VISIBLE);
				ly_accountno.setVisibility(View.GONE);
				ly_std.setVisibility(View.GONE);
				ly_circle.setVisibility(View.GONE);
				
				text1.setText("Electricity");
			    text3.setText("Life Insurance");
			    text2.setText("Gas");
				  
				  recharge1.setBackgroundResource(R.drawable.tab_bg);
			      recharge2.setBackgroundResource(R.drawable.tab_bg_hover);
				  rType=6;
				  sType=3;
				  ly_accountno.setVisibility(View.VISIBLE);
				  txtAccountno.setHint("Cycle");
				prepaid.setImageResource(R.drawable.prepaid);
				postpaid.setImageResource(R.drawable.postpaid);
				utility.setImageResource(R.drawable.utility_hover);
				new findSponsorName(getActivity()).execute();
				
			}
		});
		 
		 // First tab: sType 1 gives rType 1, sType 2 gives 4, and any other sType gives 6 with the
		 // account field relabelled for a cycle.
		 recharge1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMobile.setHint("Subscription No.");
				ly_accountno.setVisibility(View.GONE);
				ly_std.setVisibility(View.GONE);
				recharge1.setBackgroundResource(R.drawable.tab_bg);
			      recharge2.setBackgroundResource(R.drawable.tab_bg_hover);
				  recharge3.setBackgroundResource(R.drawable.tab_bg_hover);
				  // Hints and field visibility are reset at the top of the handler so that a
				  // previous tab's layout does not carry over.
				  if(sType==1)
					  rType=1;
				  else if(sType==2)
					  rType=4;
				  else{
					  rType=6;
					  
					  ly_accountno.setVisibility(View.VISIBLE);
					  txtMobile.setHint("Account No.");
					  txtAccountno.setHint("Cycle");
				  }
				new findSponsorName(getActivity()).execute();
			}
		});
		 
		 // Second tab: sType 1 gives 2, sType 2 gives 5 and also shows the account and STD fields,
		 // and any other sType gives 7.
		 recharge2.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				txtMobile.setHint("Subscription No.");
			ly_accountno.setVisibility(View.GONE);
				ly_std.setVisibility(View.GONE);
				recharge1.setBackgroundResource(R.drawable.tab_bg_hover);
			      recharge2.setBackgroundResource(R.drawable.tab_bg);
				  recharge3.setBackgroundResource(R.drawable.tab_bg_hover);
				  if(sType==1)
					  rType=2;
				  else if(sType==2){
					  rType=5;
					  ly_accountno.setVisibility(View.VISIBLE);
					  ly_std.setVisibility(View.VISIBLE); 
					  
				  }
				  else
					  rType=7;

				new findSponsorName(getActivity()).execute();
			}
		  });
		 
		 // Third tab: sType 1 gives 3; otherwise rType 8 turns the fields into a policy number and
		 // a date of birth in dd-mm-yyyy form.
		 recharge3.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				txtMobile.setHint("Subscription No.");
				
				 recharge1.setBackgroundResource(R.drawable.tab_bg_hover);
				 recharge2.setBackgroundResource(R.drawable.tab_bg_hover);
				 recharge3.setBackgroundResource(R.drawable.tab_bg);
				 if(sType==1)
					 rType=3;
				 else{
					 ly_accountno.setVisibility(View.VISIBLE);
					 txtMobile.setHint("Policy No.");
					  txtAccountno.setHint("Date of Birth(dd-mm-yyyy)");
					  rType=8;
				 }
				// Every tab change reloads operators, because getSponsorName sends the current
				// rType as OperatorType.
				new findSponsorName(getActivity()).execute();
			}
		  });
			
		 // Submitting does not send the recharge; it asks for an OTP first, and only a correct OTP
		 // in the dialog starts classUploadImage.
		 submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				new classOTPExpress(getActivity()).execute();
			}
		});
		 
		 
		 // Once a full mobile number is typed for a mobile recharge, look up its circle and operator
		 txtMobile.setOnKeyListener(new View.OnKeyListener() {
			
			// The Android key listener is called for both key down and key up, so once the field
			// has ten or more characters each key event can start another lookup.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// The length check counts characters, so when the tenth digit is typed the length
				// reaches 10 and a lookup starts.
				if(txtMobile.getText().length()>=10 && rType==1){
				
					new AsyncGetMobileCircleOperator(getActivity()).execute();
					
				}
				
				// Returning false leaves the key event unconsumed, so the EditText still receives
				// the typed character.
				return false;
			}
		});
		 
		 
		
		    return v;
	}

	
		

	/**
	 * Asks the server for an OTP for the user, with MType 4, and stores the plain reply in OTP; if
	 * the call fails, OTP keeps its earlier value, which is null before the first success.
	 */
	public void SetOTPExpress(String UserName){
		
		SoapObject request=new SoapObject(NAMESPACE, METHOD_SPNAME2);
		PropertyInfo p1=new PropertyInfo();
		 
		request.addProperty("UserName", UserName);
		request.addProperty("MType", 4);
		
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		// The ksoap2 dotNet flag serializes the request in the style that .NET ASMX services
		// expect; every request in this class sets it.
		envelope.dotNet=true;
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE httpTransport=new HttpTransportSE(URL);
		
		try{
			httpTransport.call(SOAP_ACTION2, envelope);
			
			SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
			
			Log.d("Output IMage", result.toString());
			
			OTP=result.toString();
			
		}
		catch(Exception e){
			
			e.printStackTrace();
		}
		
		
		
	}
	 
	/**
	 * Builds the recharge request from the selected spinner items and the form values, and leaves
	 * the server's reply or "FAILED" in responsedata for classUploadImage.
	 */
	public void UploadImage(String rcode,String Mobile,String Amnt,String stdcode,String Accntno){
		SoapObject request=new SoapObject(NAMESPACE, METHOD_SPNAME);
		
		PropertyInfo p1=new PropertyInfo();
		
		
		
		MobileOperator operator=(MobileOperator)spnOperator.getSelectedItem();
		
		Circle circle=(Circle)spnCircle.getSelectedItem();
		// A spinner with no adapter or no selection returns null here, so the request is never
		// sent and the result is reported as a failed recharge.
		if(operator==null || circle==null){
			responsedata="FAILED";
			return;
		}
		request.addProperty("OperatorCode",operator.getOperatorCode());
		request.addProperty("SubscriberNo", Mobile);
		request.addProperty("Amount", Amnt);
		request.addProperty("Type", rType);
		request.addProperty("std", stdcode);
		request.addProperty("accountnumber", Accntno);
		request.addProperty("UserID", UserID);
		// rType is sent twice, as both Type and Mode.
		request.addProperty("Mode", rType);
		request.addProperty("Circle", circle.getCircleCode());
		
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		
		envelope.dotNet=true;
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE httpTransport=new HttpTransportSE(URL);
		
		try{
			httpTransport.call(SOAP_ACTION, envelope);
			
			String result=envelope.getResponse().toString();
			
			Log.d("Output IMage", result.toString());
			
			responsedata=result.toString();
			
			
		}catch(Exception e){
			
			// Any transport or parsing error is reported in the same way as a server reply of
			// FAILED.
			responsedata="FAILED";
			Log.e("Error Recharge", e.getMessage());
			
		}
		
	
	}
	
	/**
	 * Builds and shows a cancelable alert with one OK button; it creates UI, so background code
	 * reaches it through runOnUiThread.
	 */
	public void msgbox(String title, String message){
		
		final android.app.AlertDialog.Builder dlgAlert = new android.app.AlertDialog.Builder(getActivity());
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(message);
		dlgAlert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dlgAlert.create().dismiss();
						}
					});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
}
		
	
	  /**
	   * Fetches the operators for the current rType and parses the reply as a JSON array; on
	   * failure jsonOperators keeps its previous value, which is null before the first success.
	   */
	  public void getSponsorName(){
		 
		  SoapObject request=new SoapObject(NAMESPACE, METHOD_SPNAME3);
			
			PropertyInfo p1=new PropertyInfo();
			
			request.addProperty("OperatorType", rType);
			
			
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE httpTransport=new HttpTransportSE(URL);
			
			try{
				httpTransport.call(SOAP_ACTION3, envelope);
				
				SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
				
				JSONArray json_array = new JSONArray(result.toString());
				
				jsonOperators=json_array;
				
				
			}
			catch(Exception e){
				
				e.printStackTrace();
			}
		
		  
	 }
	  
	  /**
	   * Sends the typed number to the circle lookup and parses the reply as a JSON object into
	   * jObject.
	   */
	  public void getMobileCircleOperator(String mobileno){
							 
		  SoapObject request=new SoapObject(NAMESPACE, METHOD_SPNAME_FIND_CIRCLE);
			
			PropertyInfo p1=new PropertyInfo();
			
			request.addProperty("SubscriberNo", mobileno);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE httpTransport=new HttpTransportSE(URL);
			
			try{
				httpTransport.call(SOAP_ACTION_FIND_CIRCLE, envelope);
				
				SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
				
              jObject= new JSONObject(result.toString());
				
					
			}
			catch(Exception e){
				
				e.printStackTrace();
			}
		 
	 }
	  /**
	   * Takes no input; the whole circle list comes back as a JSON array in jsonData.
	   */
	  public void getCircles(){
			 
		  SoapObject request=new SoapObject(NAMESPACE, METHOD_SPNAME_CIRCLE);
			
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			
			envelope.dotNet=true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE httpTransport=new HttpTransportSE(URL);
			
			try{
				httpTransport.call(SOAP_ACTION_CIRCLE, envelope);
				
				SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
				
 
				JSONArray json_array = new JSONArray(result.toString());
				
				jsonData=json_array;
					
			}
			catch(Exception e){
				
				e.printStackTrace();	
			}
		 
	 }
	  
	  /**
	   * Shows a progress dialog, loads operators on a worker thread, then rebuilds the operator
	   * spinner on the UI thread.
	   */
	  private class findSponsorName extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    	MobileOperator s;
	    	ArrayList<MobileOperator> mylist;  
	    	public findSponsorName(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				 
				 	getSponsorName();
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(true);
		         pd.setIndeterminate(true);
					        
		         pd.show();
				 
				
				 super.onPreExecute();
			}

			 @Override
		        protected void onProgressUpdate(Void... values)
		        {
		     super.onProgressUpdate(values);
		 }
		        @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     // The progress dialog is cancelable, so the user may already have closed it; the
		     // check avoids dismissing it a second time.
		     if(pd.isShowing())
				 pd.dismiss();
			 
		     // Connectivity is checked only after the call has returned; when offline the alert is
		     // shown and the spinner keeps its old items.
		     if(!new ConnectionDetector(getActivity()).isConnectingToInternet()){
					
				 GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.", false);
					}
			else{
				try{
					
				
               // A null jsonOperators throws here and is caught below; an empty array leaves the
               // current adapter in place.
               if(jsonOperators.length()>0){
           			
            	   mylist = new ArrayList<MobileOperator>();
           			for (int i = 0; i < jsonOperators.length(); i++) {
           		        JSONObject json_data;
           				// Each entry has its own try, so one malformed entry is skipped while the
           				// rest are still added.
           				try {
           					
           					
           					json_data = jsonOperators.getJSONObject(i);
								s=new MobileOperator(json_data.getString("OperatorCode"),json_data.getString("OperatorName"));
							
           		        mylist.add(s);
           				
           			   }
           				catch (JSONException e) {
					
           					e.printStackTrace();
           				}
           				
           		    }
           			// The spinner shows each operator's name through MobileOperator.toString.
           			ArrayAdapter<MobileOperator> spinnerArrayAdapter = new ArrayAdapter<MobileOperator>(_context, android.R.layout.simple_spinner_item,mylist);
      				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
      				spnOperator.setAdapter(spinnerArrayAdapter);
           		
           		}
				
			}catch(NullPointerException ne){
				Log.e("Null Pointer Exception", ne.getMessage());
			}	
				
			}	
			 }
		 
	    }
	  
	  /**
	   * Same flow as findSponsorName, but it fills spnCircle from jsonData and is started once,
	   * from onCreateView.
	   */
	  private class AsyncGetCircles extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    	Circle s;
	    	ArrayList<Circle> mylist;  
	    	public AsyncGetCircles(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				 	getCircles();
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(true);
		         pd.setIndeterminate(true);
					        
		         pd.show();
				 
				
				 super.onPreExecute();
			}

			 @Override
		        protected void onProgressUpdate(Void... values)
		        {
		     super.onProgressUpdate(values);
		 }
		        @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     if(pd.isShowing())
				 pd.dismiss();
			 
		     if(!new ConnectionDetector(getActivity()).isConnectingToInternet()){
					
				 GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.", false);
					}
			else{
				try{
					
				
               // A null jsonData is caught as a NullPointerException below, which leaves spnCircle
               // without an adapter.
               if(jsonData.length()>0){
           			
            	   mylist = new ArrayList<Circle>();
           			for (int i = 0; i < jsonData.length(); i++) {
           		        JSONObject json_data;
           				try {
           					
           					
           					json_data = jsonData.getJSONObject(i);
           					
           					s=new Circle(json_data.getString("CircleID"),json_data.getString("CircleName"));
							
           		        mylist.add(s);
           				
           			   }
           				catch (JSONException e) {
					
           					e.printStackTrace();
           				}
           				
           		    }
           			ArrayAdapter<Circle> spinnerArrayAdapter = new ArrayAdapter<Circle>(_context, android.R.layout.simple_spinner_item,mylist);
      				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
      				spnCircle.setAdapter(spinnerArrayAdapter);
           		
           		}
				
			}catch(NullPointerException ne){
				Log.e("Null Pointer Exception", ne.getMessage());
			}	
				
			}	
			 }
		 
	    }
	  
	  /**
	   * Looks up the typed number's circle and operator, then selects the matching spinner
	   * entries.
	   */
	  private class AsyncGetMobileCircleOperator extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    
	    	public AsyncGetMobileCircleOperator(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				 	// The number is read when the worker runs, so it may include characters typed
				 	// after the key event that started the task.
				 	getMobileCircleOperator(txtMobile.getText().toString());
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(true);
		         pd.setIndeterminate(true);
					        
		         pd.show();
				 
				
				 super.onPreExecute();
			}

			 @Override
		        protected void onProgressUpdate(Void... values)
		        {
		     super.onProgressUpdate(values);
		 }
		        @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     if(pd.isShowing())
				 pd.dismiss();
			 
		     if(!new ConnectionDetector(getActivity()).isConnectingToInternet()){
					
				 GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.", false);
					}
			else{
			      try {
			    	  // A null jObject or a missing key ends this block in one of the catch
			    	  // clauses without changing either selection.
			    	  JSONObject json_data = jObject;
	
					Log.e("Circle Code", json_data.getString("circle"));
					Log.e("Operator Code", json_data.getString("operator"));
					
					int crcindx=0,optrindx=0;
					
					// Circle names are compared without regard to case, and the last match wins;
					// if none matches, crcindx stays 0 and the first circle is selected. Example:
					// a reply "delhi" with "Delhi" at position 3 gives 3.
					for(int i=0;i<spnCircle.getCount();i++){
						
						if(spnCircle.getItemAtPosition(i).toString().equalsIgnoreCase(json_data.getString("circle"))){
							
							crcindx=i;
						}
					}
					
					// Operators are matched by display name in the same way; the lookup only runs
					// for rType 1, so this is the prepaid mobile list.
					for(int i=0;i<spnOperator.getCount();i++){
						
						
						if(spnOperator.getItemAtPosition(i).toString().equalsIgnoreCase(json_data.getString("operator"))){
							
							optrindx=i;
						
						}
					}
					
					Log.e("Circle Code", spnCircle.getItemAtPosition(crcindx).toString());
					Log.e("Operator Code", spnOperator.getItemAtPosition(optrindx).toString());
					spnCircle.setSelection(crcindx);
					spnOperator.setSelection(optrindx);
						
				      
				      } 
				catch (JSONException je) {
					
					Log.e("Error Getting MobileCircleOperator", je.getMessage());
					
					}catch(NullPointerException ne){
							Log.e("Null Pointer Exception", ne.getMessage());
					}
					
			}	
			 }
		 
	    }
	  
	  /**
	   * Spinner item for an operator: toString gives the name shown and matched by the lookup, and
	   * getOperatorCode gives the value sent with the recharge.
	   */
	  private class MobileOperator{
		  
		  String _OperatorCode, _OperatorName;
		  
		  public MobileOperator(String code,String name){
		  
		  _OperatorCode=code;
		  _OperatorName=name;
		  }
		  
		  public String toString(){
			 
			  return _OperatorName; 
		  }
		  
		  public String getOperatorCode(){
			  
			  return _OperatorCode;
		  }
	  }
	  
	  /**
	   * Spinner item for a circle: the name is shown and matched, and the CircleID code is sent as
	   * Circle.
	   */
	  private class Circle{
		  
		  String _CircleCode, _CircleName;
		  
		  public Circle(String code,String name){
		  
			  _CircleCode=code;
			  _CircleName=name;
		  }
		  
		  public String toString(){
			 
			  return _CircleName; 
		  }
		  
		  public String getCircleCode(){
			  
			  return _CircleCode;
		  }
	  }
	  
	  /**
	   * Requests an OTP, then opens a dialog in which a matching OTP starts the recharge and a
	   * timed button can resend the OTP or mail the administrator.
	   */
	  private class classOTPExpress extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    
	    	public classOTPExpress(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				 SetOTPExpress(UserID);
				
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(true);
		         pd.setIndeterminate(true);
					        
		         pd.show();
				 
				
				 super.onPreExecute();
			}

			  @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     if(pd.isShowing())
				 pd.dismiss();
			 
		     if(!new ConnectionDetector(getActivity()).isConnectingToInternet()){
					
				 GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.", false);
					}
			else{
				try{
					
				
					final Dialog otpdialog=new Dialog(_context);
					otpdialog.setTitle("One Time Password");
					otpdialog.setContentView(R.layout.otpdialog);
					// Not cancelable, so the dialog closes only through Cancel or a correct OTP.
					otpdialog.setCancelable(false);
					Button btnCancel=(Button)otpdialog.findViewById(R.id.btnCancel),		
					btnOK=(Button)otpdialog.findViewById(R.id.btnOK);
					final EditText txtOTP=(EditText)otpdialog.findViewById(R.id.txtUserName);
					
					lblMsg=(TextView)otpdialog.findViewById(R.id.lblMsg);
					
					 btnResendOTP=(Button)otpdialog.findViewById(R.id.btn_resendOTP);
					 // The resend button stays hidden until the countdown below finishes.
					 btnResendOTP.setVisibility(View.GONE);
					 
					    // Counts 20000 ms in 1000 ms ticks; after 20 seconds onFinish shows the
					    // resend button.
					    golden_timer=new Golden_Timer(20000, 1000);
					    golden_timer.start();
					 
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							otpdialog.dismiss();
						}
					});
					
					btnOK.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The typed text is compared with the OTP without regard to case; if
							// the OTP request failed and OTP is null, equalsIgnoreCase returns
							// false and every entry is rejected.
							if(txtOTP.getText().toString().equalsIgnoreCase(OTP)){
								
								otpdialog.dismiss();
								// This is the only place a recharge request is started.
								new classUploadImage(getActivity()).execute();
							}
							else{
								
								
								msgbox("STAR PAY","Wrong OTP Provided");
								txtOTP.setText("");
							}
							
						}
					});
					
					
					 // First press resends the OTP, the next one mails the admin
					 btnResendOTP.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// The button label tracks the step: while it reads "Resend OTP" a
								// press resends and starts a new 20 second countdown, and after
								// the label changes a press sends the mail instead.
								btnResendOTP.setVisibility(View.GONE);
								if(btnResendOTP.getText().toString().equalsIgnoreCase("Resend OTP")){
								new AsyncResend(getActivity()).execute();
								btnResendOTP.setText("Mail And Ask to Admin");
								golden_timer=new Golden_Timer(20000, 1000);
								 golden_timer.start();
								} 
								else{
								// No countdown is started on this branch, so the button stays
								// hidden after the mail request; each new OTP dialog builds a
								// fresh button, so the sequence starts over.
								new AsyncSendMail(getActivity()).execute();
								}
								
							}
						});
					
					
					otpdialog.show();
					
				      
				      } catch(NullPointerException ne){
							Log.e("Null Pointer Exception", ne.getMessage());
					}
					
			}	
			 }
		 
	    }
	  
	  /**
	   * Runs resendotp behind a non-cancelable progress dialog; the resend reply is only logged,
	   * and errors are shown by resendotp itself.
	   */
	  private class AsyncResend extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    	
	    	public AsyncResend(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				resendotp(UserID);
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(false);
		         pd.setIndeterminate(true);
					        
		         pd.show();
				 
				
				 super.onPreExecute();
			}
			 
			 @Override
		        protected void onProgressUpdate(Void... values)
		        {
		     super.onProgressUpdate(values);
		 }
		        @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     // If dismissing the progress dialog throws, a generic error alert is shown instead.
		     try {
		     if(pd.isShowing())
				 pd.dismiss();
		     
		     
				
			      } catch (Exception e) {
					msgbox("STAR PAY - OTP","Error While Login Kindly Contact to Administrator");
				
					}
				
			}	
			 }
		 
	  
	  /**
	   * Asks the server to resend the OTP for the user and logs the reply.
	   */
	  public void resendotp(String UserName){
			
			SoapObject request=new SoapObject(NAMESPACE, METHOD_NAME_RESEND);
			
			request.addProperty("UserName", UserName);
				
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				
				envelope.dotNet=true;
				envelope.setOutputSoapObject(request);
				
				HttpTransportSE httpTransport=new HttpTransportSE(URL);
				
				try{
					httpTransport.call(SOAP_ACTION_RESEND, envelope);
					
					SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
					
					Log.e("Response Staus Resnd",result.toString() );
					
				}catch (Exception e) {
					// This code runs on the worker thread, so the alert is posted to the UI
					// thread; the catch variable is effectively final, which lets the anonymous
					// Runnable read it.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							msgbox("STAR PAY - login","Error :"+e.getMessage()+" Kindly Contact to Administrator");
						}
					});
				}
		}
	  
	  /**
	   * Asks the server to send the OTP mail, with MailType 1, and keeps the reply text in
	   * mailStatus for AsyncSendMail to show.
	   */
	  public void sendmail(String UserName){
			 
		  SoapObject request=new SoapObject(NAMESPACE, METHOD_NAME_SENDMAIL);
			PropertyInfo p1=new PropertyInfo();
			
			request.addProperty("UserName", UserName);
			request.addProperty("MailType", 1);
				
			
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				
				envelope.dotNet=true;
				envelope.setOutputSoapObject(request);
				
				HttpTransportSE httpTransport=new HttpTransportSE(URL);
				
				try{
					httpTransport.call(SOAP_ACTION_SENDMAIL, envelope);
					
					SoapPrimitive result=(SoapPrimitive)envelope.getResponse();
					
					Log.e("Response Staus Resnd",result.toString() );
					mailStatus=result.toString();
					
					Log.e("LOging Status String",mailStatus);
					
				}catch (Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							msgbox("STAR PAY - login","Error :"+e.getMessage()+" Kindly Contact to Administrator");
						}
					});
				}
		 
	 }
	  /**
	   * Runs sendmail behind a non-cancelable progress dialog, then shows the server's reply under
	   * the OTP field.
	   */
	  private class AsyncSendMail extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    	
	    	public AsyncSendMail(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				sendmail(UserID);
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(false);
		         pd.setIndeterminate(true);
					        
		         pd.show();
				 
				
				 super.onPreExecute();
			}
			 
			 @Override
		        protected void onProgressUpdate(Void... values)
		        {
		     super.onProgressUpdate(values);
		 }
		        @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     if(pd.isShowing())
				 pd.dismiss();
		     
		     if(!new ConnectionDetector(getActivity()).isConnectingToInternet()){
					
				 GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.", false);
					}
			else{
				
				try {
		     
				// If sendmail failed, mailStatus still holds its earlier text, which is empty
				// before the first successful mail, and that text is shown.
				lblMsg.setVisibility(View.VISIBLE);
				
				Log.e("Mail Status String", mailStatus);
				
				lblMsg.setText(mailStatus.toString());
				
				
					}
					catch (Exception e) {
					
						msgbox("STAR PAY - login","Error While Login Kindly Contact to Administrator");
					}	
			}
				
			}	
			 }
		 
	  
	  
	  
	  /**
	   * Sends the recharge request behind a cancelable progress dialog and reports the outcome
	   * from responsedata.
	   */
	  private class classUploadImage extends AsyncTask<String, Void, String>
	   {
			private Context _context;

	    	ProgressDialog pd;
	    
	    	public classUploadImage(Context context) {
				this._context = context;
				
			}
	    	
			 protected String doInBackground(String... courceClassID1)
	         {
				 // The form fields are read on the worker thread when it runs, not when the OTP
				 // was confirmed.
				 UploadImage(OperatorCode,txtMobile.getText().toString(),txtAmount.getText().toString(),txtstdcode.getText().toString(),txtAccountno.getText().toString());
				
	            return null;
	         }
			 
			 @Override
			 protected void onPreExecute() {
				 
				 pd=new ProgressDialog(_context);
		         pd.setTitle("Processing");
		         pd.setMessage("Please wait...");
		         pd.setCancelable(true);
		         pd.setIndeterminate(true);
					       
		         // Cancelling the progress dialog calls cancel(true), so AsyncTask skips
		         // onPostExecute and no result message or field reset happens.
		         pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					 
					  public void onCancel(DialogInterface dialog) {
						     
						  classUploadImage.this.onCancelled();
						     pd.dismiss();
						    
						    }
						   });
		         pd.show();
				 
				
				 super.onPreExecute();
			}
			 
			 protected void onCancelled() {		   
					    super.onCancelled();
					    cancel(true);
					  }
			 
			  @Override
		        protected void onPostExecute(String result)
		        {
		     super.onPostExecute(result);
		     
		     if(pd.isShowing())
				 pd.dismiss();
			 
		     if(!new ConnectionDetector(getActivity()).isConnectingToInternet()){
					
				 GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.", false);
					}
			else{
				
					
					// "SUCCESS" and "FAILED" are matched without regard to case; any other reply,
					// such as "PENDING", is reported as a submitted request.
					if(responsedata.equalsIgnoreCase("SUCCESS"))
						msgbox("STAR PAY",
								 "Recharge done successfully");
					else if(responsedata.equalsIgnoreCase("FAILED"))
						msgbox("STAR PAY",
								 "Recharge was failed, retry again");
					else
						msgbox("STAR PAY",
								 "Your Recharge Request Submitted Successfully.");
					
				
				
				// The text fields are cleared after every reported outcome, including a failure,
				// while the category, tab and spinner selections stay as they were.
				txtMobile.setText("");
				txtAmount.setText("");
				txtstdcode.setText("");
				txtAccountno.setText("");
			
			}	
			 }
		 
	    }
	  
	  // Shows the resend button once the countdown has run out
	  public class Golden_Timer extends CountDownTimer {


		    /**
		     * Passes the total time and tick interval straight to CountDownTimer; nothing runs
		     * until start is called.
		     */
		    public Golden_Timer(long startTime, long interval) {
		        super(startTime, interval);
		    }

		    @Override
		    public void onFinish() {
		     // Reads the static field, so it shows the resend button of the OTP dialog that was
		     // opened last.
		     btnResendOTP.setVisibility(View.VISIBLE);
		    }

		    /**
		     * Ticks are ignored; only the end of the countdown matters.
		     */
		    @Override
		    public void onTick(long millisUntilFinished) {
		    }
		}


}
