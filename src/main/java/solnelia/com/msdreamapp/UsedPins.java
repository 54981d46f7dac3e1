/*
 * A fragment that lists the pins a user has used within a date range, one page at a time, with
 * data fetched from a SOAP web service. Two background tasks do the work: one asks for the total
 * row count and builds the page-number spinner, and the other fetches one page of JSON rows and
 * binds them to the list. The user ID, dates, page size, page number and results are kept in
 * static fields. Those fields are shared by both tasks, the settings dialog and the date pickers,
 * and are overwritten by each of them. The settings dialog edits these values and then starts both
 * tasks again.
 */
package solnelia.com.msdreamapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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

public class UsedPins extends Fragment {
	
	ListAdapter adapter,adapter_title;
	/**
	 * Holds the last page of rows the service returned, as a JSON array. It stays null until a
	 * page parses, and a failed request leaves the previous page in place.
	 */
	private static JSONArray jsonData;
	/**
	 * Total number of matching rows, set by the count request and used to work out how many pages
	 * there are.
	 */
	private static int TotalRows;
	private static String UserID, doj, PageNos;
	private final String NAMESPACE = "http://tempuri.org/";
	private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
	private final String SOAP_ACTION = "http://tempuri.org/GetUsedPins";
	private final String SOAP_ACTION2 = "http://tempuri.org/GetUsedPinsCount";
	private final String METHOD_SPNAME = "GetUsedPins";
	private final String METHOD_SPNAME2 = "GetUsedPinsCount";
	TextView txtTotalMembers, txtMemberName, txtPageNo, txtPageSize,txtFrom,tvTitle,txtChange,txtFromDate,txtUptoDate;
	ListView listDetails,listHeader;
	/**
	 * Dates are kept as "dd/MM/yyyy" strings, because the date pickers later rebuild day, month
	 * and year from fixed character positions.
	 */
	static private String PageSize, PageNo, FromDate, UptoDate,ListType="0";
	HashMap<String,String> map1;
	HashMap<String,String> map2;
	ArrayList<HashMap<String,String>> mylist;
	ArrayList<HashMap<String,String>> mylist_title;
	
	Dialog dSettings,dDates;
	DatePicker dtpDate;
	Button btnSetDate,btnCancelDate;
	Spinner spnPageNo, spnPageSize;
	Button btnSettings,btnCancelSetting,btnUpdateSetting;
	

	
	/**
	 * Stores the user ID in the static field, which every instance shares, and returns a new
	 * fragment; the returned instance carries no arguments of its own.
	 */
	public UsedPins newInstance(String userID) {
		UsedPins f = new UsedPins();
		UserID = userID;
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_usedpins,
				container, false);
		listDetails = (ListView)view.findViewById(R.id.listDetails);
		txtMemberName = (TextView)view.findViewById(R.id.txtDashMemberName);
		txtPageSize = (TextView)view.findViewById(R.id.txtPageSize);
		txtPageNo = (TextView)view.findViewById(R.id.txtPageNo);
		txtTotalMembers = (TextView)view.findViewById(R.id.txtTotalMembers);
		
		// The settings dialog is created here so that its spinners and date fields exist before
		// any task writes to them.
		dSettings = new Dialog(getActivity());
		dSettings.setContentView(R.layout.tablesettings);

		spnPageNo = (Spinner) dSettings.findViewById(R.id.spnPageNo);
		spnPageSize = (Spinner)dSettings.findViewById(R.id.spnPageSize);
		txtFromDate = (TextView)dSettings.findViewById(R.id.txtFromDate);
		txtUptoDate = (TextView)dSettings.findViewById(R.id.txtUptoDate);
		txtFrom = (TextView) view.findViewById(R.id.txtFrom);
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		btnCancelSetting = (Button)dSettings.findViewById(R.id.btnCancel);
		btnUpdateSetting = (Button)dSettings.findViewById(R.id.btnOK);
		txtChange = (TextView)view.findViewById(R.id.txtChange);
		
		// The default range runs from yesterday to today. For example, day 5 with Calendar.MONTH 2
		// formats as "05/03/" followed by the year, because months from Calendar are zero-based.
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		FromDate = new DecimalFormat("00").format(yesterday.get(Calendar.DAY_OF_MONTH)) + "/"
				+ new DecimalFormat("00").format(yesterday.get(Calendar.MONTH) + 1) + "/"
				+ yesterday.get(Calendar.YEAR);
		UptoDate = new DecimalFormat("00").format(today.get(Calendar.DAY_OF_MONTH)) + "/"
				+ new DecimalFormat("00").format(today.get(Calendar.MONTH) + 1) + "/"
				+ String.valueOf(today.get(Calendar.YEAR));
		// Starts on the first page with ten rows per page; the page-size spinner is expected to
		// offer "10" so the dialog can select it.
		PageNo = "1";
		PageSize = "10";
		
		// A new page size changes how many pages there are, so the count is fetched again and the
		// page spinner goes back to its first entry.
		spnPageSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				PageSize = String.valueOf(spnPageSize.getSelectedItem().toString());
				new classDownlineCount(getActivity()).execute();
				spnPageNo.setSelection(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		
		txtChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialogSettings();
			}
		});

		btnCancelSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dSettings.dismiss();
			}
		});

		btnUpdateSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FromDate = txtFromDate.getText().toString();
				UptoDate = txtUptoDate.getText().toString();
				PageSize = spnPageSize.getSelectedItem().toString();
				// pages are listed 1..count, so the page is the position + 1 (0 when a range has no pins)
				PageNo = String.valueOf(spnPageNo.getSelectedItemPosition() + 1);
				// Both tasks go through AsyncTask's default serial executor, so the count finishes
				// first and the list can then show the new page total.
				new classDownlineCount(getActivity()).execute();
				new classDownline(getActivity()).execute();
				dSettings.dismiss();
			}
		});

		txtFromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int dayOfMonth) {

						// The picker gives a zero-based month, so 1 is added before the date is
						// formatted as "dd/MM/yyyy".
						FromDate = new DecimalFormat("00").format(dayOfMonth) + "/"
								+ new DecimalFormat("00").format(month + 1) + "/"
								+ String.valueOf(year);
						txtFromDate.setText(FromDate);
						// Only the count is refreshed here so the page spinner matches the new
						// range; the list reloads when the user confirms the dialog.
						new classDownlineCount(getActivity()).execute();
					}
				};
				DatePickerDialog dialog;
				
				if(FromDate == "Start")
				{
					// Characters 6 onward are the year, 3 to 5 the month and 0 to 2 the day. This
					// branch opens the picker from the end date instead.
					dialog = new DatePickerDialog(
							getActivity(),
							listener,
							Integer.parseInt(UptoDate.substring(6)),
							Integer.parseInt(UptoDate.substring(3, 5)) - 2,
							Integer.parseInt(UptoDate.substring(0, 2)));
				}else
				{
					// The month is reduced by 1 because DatePickerDialog expects zero-based
					// months; for example "05/03/…" opens on month index 2.
					dialog = new DatePickerDialog(
							getActivity(),
							listener,
							Integer.parseInt(FromDate.substring(6)),
							Integer.parseInt(FromDate.substring(3, 5)) - 1,
							Integer.parseInt(FromDate.substring(0, 2)));
				}
				dialog.show();
			}
		});
		txtUptoDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int dayOfMonth) {
						UptoDate = new DecimalFormat("00").format(dayOfMonth) + "/"
								+ new DecimalFormat("00").format(month + 1) + "/"
								+ String.valueOf(year);
						txtUptoDate.setText(UptoDate);
						new classDownlineCount(getActivity()).execute();
					}
				};
				// Same parsing as the start date: the year from position 6, the zero-based month
				// from positions 3 to 5, and the day from positions 0 to 2.
				DatePickerDialog dialog = new DatePickerDialog(
						getActivity(),
						listener,
						Integer.parseInt(UptoDate.substring(6)),
						Integer.parseInt(UptoDate.substring(3, 5)) - 1,
						Integer.parseInt(UptoDate.substring(0, 2)));
				dialog.show();
			}
		});
		
		
		// On first display, the count request runs before the list request, so the page total is
		// ready when the first page is drawn.
		new classDownlineCount(getActivity()).execute();
		new classDownline(getActivity()).execute();
		return view;
	}
	
	/**
	 * Fills the dialog from the current values, finding each spinner position by matching the
	 * stored string against the adapter's items.
	 */
	public void showDialogSettings() {
		txtFromDate.setText(FromDate);
		txtUptoDate.setText(UptoDate);
		dSettings.setTitle("Settings Panel");
		int pos1 = ((ArrayAdapter)spnPageSize.getAdapter()).getPosition(PageSize);
		spnPageSize.setSelection(pos1);
		int pos2 = ((ArrayAdapter)spnPageNo.getAdapter()).getPosition(PageNo);
		spnPageNo.setSelection(pos2);
		dSettings.show();
	}
	
	
	/**
	 * Blocking network call, run only from a background task. It sends the user, the date range
	 * and the page size. The reply is a single integer that is stored in TotalRows; on any failure
	 * the error is logged and TotalRows keeps its old value.
	 */
	public void DownlineListCount() {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME2);
		PropertyInfo pi = new PropertyInfo(); 
		request.addProperty("UserName", UserID); 
		request.addProperty("FromDate", FromDate); 
		request.addProperty("UptoDate", UptoDate); 
		request.addProperty("RowCount", PageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Sets the envelope to the .NET style of SOAP encoding, which the service at this
		// namespace uses.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTION2, envelope);
			SoapPrimitive sp = (SoapPrimitive)envelope.getResponse();
			TotalRows = Integer.parseInt(sp.toString());
			Log.d("PageNos Found", PageNos);
		} catch (Exception e) {
			Log.e("Error getting pin count", e.toString());
		}
	}
	
	/**
	 * Blocking network call for one page. It sends the same filters as the count request plus the
	 * page number. The reply is a string holding a JSON array, which replaces jsonData only when
	 * it parses.
	 */
	public void DownlineList() {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
		PropertyInfo pi = new PropertyInfo(); 
		request.addProperty("UserName", UserID); 
		request.addProperty("FromDate", FromDate); 
		request.addProperty("UptoDate", UptoDate); 
		request.addProperty("RowCount", PageSize);
		request.addProperty("PageNo", PageNo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapPrimitive sp = (SoapPrimitive)envelope.getResponse();
			jsonData = new JSONArray(sp.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Runs the count request off the main thread, then rebuilds the page-number spinner on the
	 * main thread from the result.
	 */
	private class classDownlineCount extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		private Context _context;

		public classDownlineCount(Context c) {
			_context = c;
		}

		protected String doInBackground(String... param) {
			
			DownlineListCount();

			return null;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Rounds up to whole pages. With 25 rows and a page size of 10, 25 % 10 = 5, so
				// there are 2 + 1 = 3 pages; 20 rows give exactly 2, and 0 rows give 0 pages and
				// an empty spinner.
				int ps = Integer.parseInt(PageSize);
				int count = 0;
				// a partly filled last page still counts as a page
				if (TotalRows%ps > 0) {
					count = (TotalRows / ps) + 1;
				} else {
					count = TotalRows / ps;
				}
				// The page total is saved as a string so the list task can show "Page n of m"
				// later.
				PageNos = String.valueOf(count);
				List<String> arraySpinner1 = new ArrayList<String>();
				// Page labels run from "1" to count, so a page's position in the spinner is its
				// number minus one.
				for (Integer i = 1; i <= count; i++) {
					arraySpinner1.add(String.valueOf(i));
				}

				Log.d("List Array Length", String.valueOf(arraySpinner1.size()));

				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
						_context, android.R.layout.simple_spinner_dropdown_item,
						arraySpinner1);
				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnPageNo.setAdapter(adapter1);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.e("Null Pointer Exception", e.getMessage());

			}

		}

	}
	

	/**
	 * Runs the page request off the main thread, then fills the header labels and the list on the
	 * main thread.
	 */
	private class classDownline extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		private Context _context;

		public classDownline(Context c) {
			_context = c;
		}

		protected String doInBackground(String... param) {
			
			DownlineList();

			return null;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			ConnectionDetector connDetect = new ConnectionDetector(
					getActivity());
			// Connectivity is checked only after the request has finished; with no connection, an
			// alert is shown in place of the list.
			if (!connDetect.isConnectingToInternet()) {
				GlobalClass.showAlertDialog2(getActivity(),
						"No Internet Connection",
						"You don't have internet connection.", false);
			} 
			else {

				try {
					
					txtFrom.setText(FromDate +" - "+UptoDate);
					txtPageNo.setText("Page "+PageNo + " of "+PageNos);
					txtTotalMembers.setText("Records - "+String.valueOf(TotalRows));
					txtPageSize.setText("Page Size - "+PageSize);
					mylist = new ArrayList<HashMap<String,String>>();
					
					mylist_title = new ArrayList<HashMap<String,String>>();
					map1=new HashMap<String,String>();
					map1.put("userid", "Pin No.");
					map1.put("name", " User ID");
					map1.put("city", " Name");
					mylist_title.add(map1);
					
					
						
						// Each JSON object needs PinNo, Name, UserID and UsedOn. A row missing any
						// of them throws JSONException and is skipped alone. If no page has ever
						// parsed, jsonData is null, and the outer catch ends the update with the
						// list unchanged.
						for(int i=0; i<jsonData.length(); i++){
							JSONObject jsnobject = null;
							try {
								jsnobject = jsonData.getJSONObject(i);
								map2=new HashMap<String,String>();
								map2.put("userid", jsnobject.getString("PinNo"));
								map2.put("name", jsnobject.getString("Name"));
								map2.put("city", jsnobject.getString("UserID"));
								map2.put("doj", jsnobject.getString("UsedOn"));
								mylist.add(map2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
							
						}
						
						try {
							
								// Binds each map key to a row view in order: userid to lblUserID,
								// name to name, city to lblCity, and doj to lblDOJ.
								adapter=new SimpleAdapter(_context, mylist, R.layout.usedpinslist, new String[]{"userid","name","city","doj"}, new int[]{R.id.lblUserID,R.id.name,R.id.lblCity,R.id.lblDOJ});
								listDetails.setAdapter(adapter);
							
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) {
								
							}
						}
					
				
				} catch (Exception e) {

				}
			}
		}

	}
	
	

}
