/*
 * Drives a member sign-up screen that checks a sponsor ID and an upliner ID against a SOAP web
 * service, finds which placement sides are free, loads plans into a spinner and submits the
 * registration. Each web operation is a blocking method that stores its reply in a static field or
 * in jsonData. A matching AsyncTask runs that method in doInBackground and reads the shared field
 * in onPostExecute to update the views. The flow runs: plans load when the screen is created,
 * leaving the sponsor ID field looks up the sponsor, and typing a five-character upliner ID then
 * looks up the upliner. A found upliner triggers the free-side check, and the register button
 * validates the form and submits it. Plans and free sides both land in jsonData, so the later call
 * replaces the earlier result.
 */
package solnelia.com.msdreamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
 * Holds the form views, looked up once in onCreate and then used by the listeners and the inner
 * tasks. The tasks are inner classes, so they reach these fields and the blocking web methods
 * directly rather than through parameters.
 */
public class register extends Activity {
	EditText txtSPID, txtUID, txtName, txtCity, txtMobile, txtPAN, txtBankName, txtAcNo, txtIFSC;
	ProgressBar pb1, pb2;
	AutoCompleteTextView lstStates, lstDistt;
	ImageView btnCancel, btnRegister;
	RadioButton rbLeft, rbRight;
	RadioGroup rbGroup;
	Spinner spnBankName, spnPlans;
	/**
	 * The text color of lblSponsorName doubles as state: green means the last sponsor lookup
	 * returned something other than "Error", and the upliner key listener checks exactly that
	 * color before it queries.
	 */
	TextView lblSponsorName, lblUPlinerName, lblNameError, lblMobileNoError, lblCityError, lblPinError;
	/**
	 * All five operations go to this one endpoint. Each SOAP action below is NAMESPACE followed by
	 * the matching METHOD_ name, e.g. NAMESPACE plus "GetBlankSides" gives SOAP_ACTION2.
	 */
	private final String NAMESPACE = "http://tempuri.org/";
	private final String URL = "https://api3.members.example/membersapi.asmx?WSDL";
	private final String SOAP_ACTION = "http://tempuri.org/GetSponsorNameById";
	private final String SOAP_ACTION2 = "http://tempuri.org/GetBlankSides";
	private final String SOAP_ACTION3 = "http://tempuri.org/RegisterMember";
	private final String SOAP_ACTION_ShowPlans = "http://tempuri.org/ShowPlans";
	private final String SOAP_GETUPLINERNAME = "http://tempuri.org/GetUplinerNameById";
	private final String METHOD_NAME = "RegisterMember";
	private final String METHOD_SPNAME = "GetSponsorNameById";
	private final String METHOD_CHECKBLANKSIDE = "GetBlankSides";
	private final String METHOD_GETUPLINERNAME = "GetUplinerNameById";
	private final String METHOD_ShowPlans = "ShowPlans";
	/**
	 * These hold the latest reply of each web call. On failure they keep whatever the previous
	 * call left, so a stale value can be shown; only NewUserID is emptied before each registration.
	 */
	private static String SPID, NewUserID, SPName, UName;
	/**
	 * Shared by ShowPlans and getSPStatus. It holds the plan array until clsShowPlans reads it,
	 * and after an upliner check it holds the free-side array read by sponsorBlankSides, where
	 * null stands for no sides.
	 */
	private static JSONArray jsonData = null;
	String BankName = "";
	/**
	 * Plans in reply order. The plan spinner's adapter wraps this list, so spinner position i is
	 * list entry i, which NewRegistration relies on when it reads the plan ID.
	 */
	final List<spinnerLists> list = new ArrayList<spinnerLists>();
	LinearLayout layoutBankName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());
		// When offline, the dialog's OK button finishes the activity, but the setup below still
		// runs until the user presses it.
		if (!cd.isConnectingToInternet()) {
			// If Internet is not connected,show the dialog
			showAlertDialog(register.this, "No Internet Connection",
					"You don't have internet connection.", false);
		}
		txtSPID = (EditText) findViewById(R.id.txtRegSPID);
		txtUID = (EditText) findViewById(R.id.txtRegUID);
		txtName = (EditText) findViewById(R.id.txtRegName);
		txtCity = (EditText) findViewById(R.id.txtRegCity);
		txtMobile = (EditText) findViewById(R.id.txtRegMobile);
		txtPAN = (EditText) findViewById(R.id.txtRegPAN);
		txtAcNo = (EditText) findViewById(R.id.txtRegAcNo);
		txtIFSC = (EditText) findViewById(R.id.txtRegIFSC);
		txtBankName = (EditText) findViewById(R.id.txtRegBankName);
		spnBankName = (Spinner) findViewById(R.id.spnBankName);
		layoutBankName = (LinearLayout) findViewById(R.id.layoutbankname);
		lblSponsorName = (TextView) findViewById(R.id.lblSponsorName);
		lblUPlinerName = (TextView) findViewById(R.id.lblUplinerName);
		spnPlans = (Spinner) findViewById(R.id.spnPlans);
		// The PAN field starts empty on every creation.
		txtPAN.setText("");
		// ---------------------------------------------------------------
		// Back button event
		// ---------------------------------------------------------------
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		rbLeft = (RadioButton) findViewById(R.id.rbLeft);
		rbRight = (RadioButton) findViewById(R.id.rbRight);
		rbGroup = (RadioGroup) findViewById(R.id.rgSide);
		pb1 = (ProgressBar) findViewById(R.id.progressBar);
		pb2 = (ProgressBar) findViewById(R.id.progressBar2);
		// The back image simply closes the screen without saving anything.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// ---------------------------------------------------------------
		// Registration button event
		// ---------------------------------------------------------------
		btnRegister = (ImageView) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order sponsor ID, name, city, mobile. Only the first field
				// that fails turns red and later ones are not checked, while fields that passed
				// are reset to black. An empty sponsor ID does nothing at all, with no color and
				// no message.
				if ((txtSPID.getText().toString().length() != 0)
						&& (txtSPID.getText().toString() != "")) {
					if ((txtName.getText().toString().length() != 0)
							&& (txtName.getText().toString() != "")) {
						txtName.setTextColor(Color.BLACK);
						if ((txtCity.getText().toString().length() != 0)
								&& (txtCity.getText().toString() != "")) {
							txtCity.setTextColor(Color.BLACK);

							// The mobile number must be exactly ten characters, e.g. nine or
							// eleven characters turn the field red; its content is not otherwise
							// checked.
							if ((txtMobile.getText().toString().length() == 10)
									&& (txtMobile.getText().toString() != "")) {
								txtMobile.setTextColor(Color.BLACK);
								// Side, plan and bank are not checked here; the form values are
								// read later inside NewRegistration on the background thread.
								new registerMember(register.this).execute();
							} else {
								txtMobile.setTextColor(Color.RED);
							}

						} else {
							txtCity.setTextColor(Color.RED);
						}
					} else {
						txtName.setTextColor(Color.RED);
					}
				}

			}
		});		
		spnBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// txtBankName is what gets submitted as BankName. For "Other Bank" (any case) its
				// row is shown and cleared for typing; for any other choice the row is hidden and
				// filled with the chosen bank's text.
				if (parent.getItemAtPosition(position).toString()
						.equalsIgnoreCase("Other Bank")) {
					layoutBankName.setVisibility(View.VISIBLE);
					txtBankName.setText("");
				} else {
					layoutBankName.setVisibility(View.GONE);
					txtBankName.setText(spnBankName.getSelectedItem().toString());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// ---------------------------------------------------------------
		// Enter Sponsor ID then fetch Sponsor Name
		// ---------------------------------------------------------------
		txtSPID.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, a non-empty ID starts the sponsor lookup. On gaining focus, the
				// old sponsor label text is cleared and the progress bar and side choices are
				// hidden while the ID is edited.
				if (hasFocus == false) {
					// -----------------------------------------------------------
					// Check Sponsor ID cannot be blank
					// -----------------------------------------------------------
					if ((txtSPID.getText().toString() != "")
							&& (txtSPID.getText().length() != 0))
					{
						SPID = txtSPID.getText().toString();
						String SponsorID = txtSPID.getText().toString();
						new findSponsorName(register.this, SponsorID).execute();
					} else {
						msgbox("DREAM WORLD - Register",
								"Sponsor ID Should not be blank");
						txtSPID.findFocus();
					}
				} else {
					lblSponsorName.setText("");
					pb1.setVisibility(View.INVISIBLE);
					rbGroup.setVisibility(View.INVISIBLE);
				}
			}
		});

		// ---------------------------------------------------------------
		// Fetch status of sponsor, check whether any side is blank or not
		// ---------------------------------------------------------------
		txtUID.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The upliner lookup fires only when the text is exactly five characters and the
				// sponsor label is green. For example, four characters clear the upliner label and
				// hide both progress bars and the sides, and a fifth starts the lookup.
				if (txtUID.getText().length() == 5) {
					if ((txtUID.getText().toString() != "")
							&& (txtUID.getText().length() != 0)
							&& (lblSponsorName.getCurrentTextColor() == Color.GREEN))  {
						String spid = txtSPID.getText().toString();
						String uid = txtUID.getText().toString();
						new findUplinerName(register.this, spid,uid).execute();
					} else {
						msgbox("DREAM WORLD - Register",
								"Sponsor ID should be correct");
						txtUID.findFocus();
					}
				} else {
					lblUPlinerName.setText("");
					pb1.setVisibility(View.INVISIBLE);
					pb2.setVisibility(View.INVISIBLE);
					rbGroup.setVisibility(View.INVISIBLE);
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// the typed character.
				return false;
			}

		});
		
		// ---------------------------------------------------------------
				// Show Plans Asynctask
				// ---------------------------------------------------------------
		new clsShowPlans(getApplicationContext()).execute();

		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * status only picks the icon: true shows the done icon, false the clear one. Pressing OK
	 * finishes the activity, so this dialog ends the screen, unlike msgbox.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		alertDialog
				.setIcon((status) ? R.drawable.ic_done_blue_24dp : R.drawable.ic_clear_red_24dp);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Blocks on the network, so it is run from clsShowPlans.doInBackground. On success jsonData
	 * holds the parsed plan array; on any exception it keeps its earlier value.
	 */
	public void ShowPlans() {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_ShowPlans);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// dotNet set to true makes ksoap2 encode the request in the form expected by .NET ASMX
		// services such as this .asmx endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// /Web call
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION_ShowPlans, envelope);

			// The reply is a single string holding JSON text; a string that is not a JSON array
			// throws into the catch below.
			final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			jsonData = new JSONArray(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Calling method and webservice to fetch Sponsor Name 
	// according to Sponsor ID entered by User
	public void getSponsorName(String SPID) {
		SoapObject request = new SoapObject(NAMESPACE,
				METHOD_SPNAME);
		PropertyInfo unamePI = new PropertyInfo();
		request.addProperty("SPID", SPID);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// /Web call
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				URL);
		try {
			androidHttpTransport.call(SOAP_ACTION,
					envelope);

			final SoapPrimitive response = (SoapPrimitive) envelope
					.getResponse();
			SPName = response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Calling method and webservice to fetch Upliner ID nam according to 
	// existing Upliner ID entered by User
	public void getUPlinerName(String spid, String uid) {
		SoapObject request = new SoapObject(NAMESPACE,
				METHOD_GETUPLINERNAME);
		PropertyInfo unamePI = new PropertyInfo();
		request.addProperty("SID", spid);
		request.addProperty("UID", uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// /Web call
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				URL);
		try {
			androidHttpTransport.call(SOAP_GETUPLINERNAME,
					envelope);

			final SoapPrimitive response = (SoapPrimitive) envelope
					.getResponse();
			UName = response.toString();
			Log.e("Upliner ID", response.toString());
		} catch (Exception e) {
			Log.e("Upliner Exception", e.toString());
		}

	}
	// Creating new variables to store details submitted by user
		// passing it to Registration WebService
		public void NewRegistration() {
			NewUserID = "";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo unamePI = new PropertyInfo();
			int selectedId = rbGroup.getCheckedRadioButtonId();
			// This needs a checked side. If none is checked, the ID is -1 and findViewById returns
			// null; then, as without a plan, nothing is sent and the empty NewUserID shows the error.
			RadioButton rbSide = (RadioButton) findViewById(selectedId);
			if (rbSide == null || spnPlans.getSelectedItemPosition() < 0) return;
			// The SPID property takes the upliner field and UID takes the sponsor field, each
			// prefixed with "DW"; e.g. field text 12345 is sent as DW12345.
			request.addProperty("SPID", "DW" + txtUID.getText().toString());
			request.addProperty("UID", "DW" + txtSPID.getText().toString());
			// The plan ID is taken from list at the spinner's position, which matches because the
			// adapter wraps that same list.
			request.addProperty("PinNO", list.get(spnPlans.getSelectedItemPosition()).getId()); //Pin No. or Plan ID
			request.addProperty("Name", txtName.getText().toString());
			request.addProperty("City", txtCity.getText().toString());
			request.addProperty("MobileNo", txtMobile.getText().toString());
			// Side is sent as the checked radio button's label text, not as an ID.
			request.addProperty("Side", rbSide.getText().toString());
			request.addProperty("PAN", txtPAN.getText().toString());
			request.addProperty("IFSC", txtIFSC.getText().toString());
			request.addProperty("AcNo", txtAcNo.getText().toString());
			// BankName comes from txtBankName, which the bank spinner listener fills or clears.
			request.addProperty("BankName", txtBankName.getText().toString());
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// /Web call
			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					URL);
			try {
				androidHttpTransport.call(
						SOAP_ACTION3, envelope);
				final SoapPrimitive response = (SoapPrimitive) envelope
						.getResponse();
				// The reply is kept as-is; registerMember later splits it on commas.
				NewUserID = response.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		
		/**
		 * Asks for the free sides of the given ID and leaves them in jsonData for
		 * sponsorBlankSides, with null meaning none.
		 */
		public void getSPStatus(String SPID) {
			SoapObject request = new SoapObject(NAMESPACE,
					METHOD_CHECKBLANKSIDE);
			PropertyInfo unamePI = new PropertyInfo();
			request.addProperty("UserID", SPID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// /Web call
			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					URL);
			try {
				androidHttpTransport.call(
						SOAP_ACTION2, envelope);

				final SoapPrimitive response = (SoapPrimitive) envelope
						.getResponse();
				String output1 = response.toString();
				Log.d("Output1", output1.toString());
				
				// Brackets are stripped only to test for an empty array: a reply of [] becomes an
				// empty string and sets jsonData to null. Parsing uses the untouched reply, so
				// [{"Side":"Left"}] gives one element.
				output1 = output1.replace("[", "");
				output1 = output1.replace("]", "");
				
				if(output1.trim().length()==0)
				{
					jsonData = null;
				}
				else
				{
					String output = output1.toString();
					Log.d("Output", output.toString());
					jsonData = new JSONArray(response.toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Shows a cancelable one-button dialog and leaves the activity open, unlike
		 * showAlertDialog.
		 */
		public void msgbox(String title, String msg) {
			final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
					register.this);
			dlgAlert.setTitle(title);
			dlgAlert.setMessage(msg);
			dlgAlert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dlgAlert.create().dismiss();
						}
					});
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}

		// Asynktask class to register member 
		private class registerMember extends AsyncTask<String, Void, String> {
			private Context _context;
			ProgressDialog pd;
			/**
			 * Takes the activity as context, because the ProgressDialog and the result Dialog both
			 * need a window context.
			 */
			public registerMember(Context context) {

				_context = context;
			}

			@Override
			protected String doInBackground(String... params) {
				NewRegistration();
				// Returns the static NewUserID, which onPostExecute reads directly rather than
				// through its result parameter.
				return NewUserID;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The non-cancelable, indeterminate dialog keeps the form blocked until
				// onPostExecute dismisses it.
				pd = new ProgressDialog(_context);
				pd.setTitle("Processing");
				pd.setMessage("Registering Member, Please wait...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected void onPostExecute(String result) {
				
				super.onPostExecute(result);
				if (pd.isShowing()) {
					pd.dismiss();
				}
				ConnectionDetector cd = new ConnectionDetector(
						register.this);
				// Connectivity is checked again after the call; when offline, the registration
				// result is not shown at all.
				if (!cd.isConnectingToInternet()) {
					// If Internet is not connected,show the dialog
					GlobalClass.showAlertDialog2(register.this, "No Internet Connection",
							"You don't have internet connection.", false);
				} else {
					try {
						// An empty reply or "Error" means the registration failed.
						if (NewUserID.toString().equalsIgnoreCase("") || (NewUserID.toString().length()==0) || NewUserID.toString().equalsIgnoreCase("Error")) {
							msgbox("Error",
									"An error occurred while registering member, please try after some time.");

						} else {
							final Dialog dRegister = new Dialog(_context);
							dRegister.setContentView(R.layout.welcomeregister);
							TextView txtUserID, txtUserPass, txtUserMobile;
							txtUserID=(TextView) dRegister.findViewById(R.id.lblNewUserID);
							txtUserPass=(TextView) dRegister.findViewById(R.id.lblNewUserPassword);
							txtUserMobile=(TextView) dRegister.findViewById(R.id.lblNewUserMobile);
							Button btnReg=(Button) dRegister.findViewById(R.id.btnOK);
							// The reply is split on commas: entry 0 is shown as the new user ID
							// and entry 1 as the password. For example, a reply "A7,p9" shows A7
							// and p9, and the mobile number is shown from the form field.
							final String NewID[] = NewUserID.split(",");							
							txtUserID.setText(NewID[0]);
							txtUserPass.setText(NewID[1]);
							txtUserMobile.setText(txtMobile.getText().toString());
							btnReg.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// OK clears the text fields and name labels for the next
									// entry; the plan and bank spinners and the side buttons keep
									// their state.
									txtSPID.setText("");
									txtName.setText("");
									txtCity.setText("");
									txtMobile.setText("");
									txtPAN.setText("");
									lblSponsorName.setText("");
									lblUPlinerName.setText("");
									txtUID.setText("");
									txtBankName.setText("");
									txtAcNo.setText("");
									txtIFSC.setText("");									
									dRegister.dismiss();									
									txtSPID.findFocus();
								}
							});
							dRegister.show();
						}

					} catch (NullPointerException ex) {
						// Only null pointers are caught here; they are logged and nothing is shown
						// to the user.
						Log.e("Null Pointer Exception", ex.toString());
					}
				}
			}
		}
		
		
		// Asynktask class to check available side available to use
		 private class sponsorBlankSides extends AsyncTask<String, Void, String>{
			 /**
			  * _UID is the upliner field's raw text; doInBackground prefixes it with "DW" before
			  * calling getSPStatus.
			  */
			 private Context _context; 
			 String _UID="";
			    public sponsorBlankSides(Context context, String uid){
			        _context = context;
			        _UID = uid;
			    }
		        @Override
		        protected String doInBackground(String... f_url) {			           
		        	getSPStatus("DW" + _UID);
		        
		        // Returns null because onPostExecute reads jsonData instead.
		        return null;
		        }
		        
		        
		        @Override
		        protected void onPostExecute(String f_result) {
		        	super.onPostExecute(f_result);
		        	ConnectionDetector cd = new ConnectionDetector(
		    				register.this);
		    		if (!cd.isConnectingToInternet()) {
		    			// If Internet is not connected,show the dialog
		    			GlobalClass.showAlertDialog2(register.this, "No Internet Connection",
		    					"You don't have internet connection.", false);
		    		} else{
		    		try
		    		{
		    			
		    			
		    			// Sides come as objects with a Side field. findUplinerName disabled both
		    			// buttons beforehand, so only the sides listed here become selectable.
		    			// Each match is also checked, and in a RadioGroup a later check replaces
		    			// an earlier one, so a reply listing Left then Right leaves Right
		    			// selected.
		    			if (jsonData!=null && jsonData.length()!=0) {
						 
						for (int i = 0; i < jsonData.length(); i++) {
							JSONObject jsonObj = null;
							try {
								jsonObj = jsonData.getJSONObject(i);
								String side = jsonObj.getString("Side");
								
								if (side.toString().equalsIgnoreCase("Left")) {
									rbLeft.setEnabled(true);
									rbLeft.setChecked(true);
								}
									
								if (side.toString().equalsIgnoreCase("Right")) {
									rbRight.setEnabled(true);	
									rbRight.setChecked(true);			
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}			
							// The group is made visible inside the loop, once per element, so an
							// element whose JSON fails still reveals it.
							rbGroup.setVisibility(View.VISIBLE);
						}
						}
						else
						{
							// With no free sides the register button is disabled; findSponsorName
							// or findUplinerName re-enables it the next time either one starts.
							msgbox("DREAM WORLD","No sides available for this SponsorID");
							btnRegister.setEnabled(false);			
						}
						pb2.setVisibility(View.INVISIBLE);
						
		    		}
		    		catch(NullPointerException ex)
		    		{
		    			Log.e("Null Pointer Exception", ex.getMessage());
		    		}
		    		}
		        }

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Hides the side choices and shows progressBar2 while the reply is awaited;
					// onPostExecute hides the bar after handling the reply.
					rbGroup.setVisibility(View.INVISIBLE);
					pb2.setVisibility(View.VISIBLE);
				}
		        
		        
		    }
		 
		// Asynktask class to find upliner ID name
		 private class findUplinerName extends AsyncTask<String, Void, String>{
			 
			    /**
			     * This pb2 shadows the activity's pb2 and refers to progressBar0, so the upliner
			     * lookup and the free-side check use different progress bars. It is looked up when
			     * the task is constructed on the main thread.
			     */
			    ProgressBar pb2 = (ProgressBar)findViewById(R.id.progressBar0);
			    String _SPID="", _UID="";
			    private Context _context;
			    public findUplinerName(Context context, String spid, String uid){
			        _context = context;
			        _SPID = spid;
			        _UID = uid;
			    }
		        @Override
		        protected String doInBackground(String... f_url) {			           
		        	// Both IDs get the "DW" prefix here, so callers pass the raw field text.
		        	getUPlinerName("DW" + _SPID, "DW" + _UID);
		            return UName;
		        }
		        
		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		            pb2.setVisibility(View.VISIBLE);
		            // Both side buttons are disabled until sponsorBlankSides enables the free
		            // ones. Register is re-enabled in case an earlier "Error" reply had disabled
		            // it.
		            rbLeft.setEnabled(false);
		            rbRight.setEnabled(false);
		            btnRegister.setEnabled(true);
		        }
		        
		        @Override
		        protected void onProgressUpdate(Void... values) {
		            super.onProgressUpdate(values);
		           
		        }
		        
		        @Override
		        protected void onPostExecute(String f_result) {
		        	super.onPostExecute(f_result);
		        	ConnectionDetector cd = new ConnectionDetector(
		    				register.this);
		    		if (!cd.isConnectingToInternet()) {
		    			// If Internet is not connected,show the dialog
		    			GlobalClass.showAlertDialog2(register.this, "No Internet Connection",
		    					"You don't have internet connection.", false);
		    		} else{
		    		try
		    		{
		    			pb2.setVisibility(View.INVISIBLE);
			        	// An "Error" reply (any case) disables register and the side group; any
			        	// other reply is shown in green and starts the free-side check with the
			        	// current upliner field text. If no upliner call has ever succeeded, UName
			        	// is null and the resulting NullPointerException is only logged.
			        	if (UName.equalsIgnoreCase("Error")) {
						lblUPlinerName.setText("Wrong Upliner ID");
						lblUPlinerName.setTextColor(Color.RED);
						btnRegister.setEnabled(false);
						rbGroup.setEnabled(false);
					} else {
						lblUPlinerName.setText(UName);
						lblUPlinerName.setTextColor(Color.GREEN);
						new sponsorBlankSides(register.this, txtUID.getText().toString()).execute();
						
					}
		    		}catch(NullPointerException ex)
		    		{
		    			Log.e("Null Pointer Exception1", ex.toString());
		    		}
		    		}
		        }
		    }
		 
				// Asynktask class to findSponsor ID name
				 private class findSponsorName extends AsyncTask<String, Void, String>{
					 
					    /**
					     * Looks up the same progressBar view that the activity's pb1 holds.
					     */
					    ProgressBar pb1 = (ProgressBar)findViewById(R.id.progressBar);
					    String _SPID="";
					    private Context _context;
					    public findSponsorName(Context context, String spid){
					        _context = context;
					        _SPID = spid;
					    }
				        @Override
				        protected String doInBackground(String... f_url) {			           
				        	// The "DW" prefix is added here, so txtSPID's raw text is what the
				        	// caller passes.
				        	getSponsorName("DW" + _SPID);
				            return SPName;
				        }
				        
				        @Override
				        protected void onPreExecute() {
				            super.onPreExecute();
				            pb1.setVisibility(View.VISIBLE);
				            // Both side buttons are disabled and register is re-enabled at the
				            // start of each sponsor lookup, so the result of a previous check does
				            // not carry over.
				            rbLeft.setEnabled(false);
				            rbRight.setEnabled(false);
				            btnRegister.setEnabled(true);
				        }
				        
				        @Override
				        protected void onProgressUpdate(Void... values) {
				            super.onProgressUpdate(values);
				           
				        }
				        
				        @Override
				        protected void onPostExecute(String f_result) {
				        	super.onPostExecute(f_result);
				        	ConnectionDetector cd = new ConnectionDetector(
				    				register.this);
				    		if (!cd.isConnectingToInternet()) {
				    			// If Internet is not connected,show the dialog
				    			GlobalClass.showAlertDialog2(register.this, "No Internet Connection",
				    					"You don't have internet connection.", false);
				    		} else{
				    		try
				    		{
				    			pb1.setVisibility(View.INVISIBLE);
					        	// A green label is what the upliner key listener checks before
					        	// querying. An "Error" reply (any case) turns it red and disables
					        	// register and the side group. Until a first reply has arrived,
					        	// SPName is null and the resulting NullPointerException is only
					        	// logged.
					        	if (SPName.equalsIgnoreCase("Error")) {
								lblSponsorName.setText("Wrong Sponsor ID");
								lblSponsorName.setTextColor(Color.RED);
								btnRegister.setEnabled(false);
								rbGroup.setEnabled(false);
							} else {
								lblSponsorName.setText(SPName);
								lblSponsorName.setTextColor(Color.GREEN);				
							}
				    		}
				    		catch(NullPointerException em)
				    		{
				    			Log.e("Null Pointer Exception", em.toString());
				    		}
				    		}
				 }
			 }
				 
					// Asynktask class to showplans 
					 private class clsShowPlans extends AsyncTask<String, Void, String>{
						 /**
						  * Holds the application context from onCreate, which is used to build the
						  * spinner adapter.
						  */
						 private Context _context;
						    public clsShowPlans(Context context){
						        _context = context;
						    }
						    
				        @Override
				        protected String doInBackground(String... f_url) {			           
				            ShowPlans();
				            return null;
				        }
				        
				        @Override
				        protected void onPreExecute() {
				            super.onPreExecute();
				        }
				        
				        @Override
				        protected void onPostExecute(String f_result) {
				        	
				        	// With no plans the spinner stays empty, and NewRegistration sends
				        	// nothing.
				        	if (jsonData != null && jsonData.length() > 0) {
				    					 
				    			// Each element needs an int PlanID and a PlanName. An element
				    			// missing either is skipped after the stack trace, so no entry is
				    			// added for it.
				    			for (int i = 0; i < jsonData.length(); i++) {
				    				JSONObject jsonObj = null;
				    				try {
				    					jsonObj = jsonData.getJSONObject(i);				   			
				    					spinnerLists items = new spinnerLists(jsonObj.getInt("PlanID"),jsonObj.getString("PlanName") );
				    					list.add(items);
				    				} catch (JSONException e) {
				    					e.printStackTrace();
				    				}
				    			}
				    			
				    			 // The adapter wraps list itself, and ArrayAdapter displays each
				    			 // entry through its toString using the spinner_item layout; the
				    			 // drop-down uses the platform's standard layout.
				    			 ArrayAdapter<spinnerLists> adapter = new ArrayAdapter<spinnerLists>(
				    					 _context,
				    	                 R.layout.spinner_item, list);
				    			    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    			    spnPlans.setAdapter(adapter);
				    		}   	
				        	super.onPostExecute(f_result);
				        }
						 
					 }
}
