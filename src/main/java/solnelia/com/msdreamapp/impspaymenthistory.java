/*
 * Fetches one user's IMPS payment history from a SOAP web service and shows it in a list.
 * newInstance stores the user ID in a static field. onCreateView then starts classDownline, whose
 * background step calls DownlineList. DownlineList posts the ID and parses the string reply into
 * the static jsonData, or sets it to null on any failure. Back on the UI thread, onPostExecute
 * turns each record into a map of formatted date, status and amount and binds the maps to the
 * ListView through a SimpleAdapter.
 */
package solnelia.com.msdreamapp;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class impspaymenthistory extends Fragment {
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    /**
     * SOAP_ACTION is NAMESPACE followed by METHOD_SPNAME, so the three constants must change
     * together to keep matching the service operation.
     */
    private final String SOAP_ACTION = "http://tempuri.org/UserIMPSPaymentHistory";
    private final String METHOD_SPNAME = "UserIMPSPaymentHistory";

    /**
     * Static, so the value set by newInstance is what DownlineList sends for whichever instance
     * runs next; it is not kept in the fragment's arguments Bundle.
     */
    private static String UserID;
    /**
     * Written by DownlineList on the background thread and read by onPostExecute on the UI thread;
     * null means the call or the parse failed.
     */
    private static JSONArray jsonData;
    ListView listDetails;
    ListAdapter adapter,adapter_title;
    ArrayList<HashMap<String, String>> mylist,mylist_title;
    HashMap<String, String> map1,map2;
    public impspaymenthistory() {
        // Required empty public constructor
    }
    /**
     * Sets the static UserID as a side effect, so it must run before the fragment's view is
     * created and the request starts.
     */
    public static impspaymenthistory newInstance(String param1) {
        impspaymenthistory fragment = new impspaymenthistory();
        UserID = param1;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_impspaymenthistory, container, false);
        listDetails = (ListView) rootView.findViewById(R.id.listDetails);
        // The activity passed here is the context the SimpleAdapter later uses to inflate each
        // row.
        classDownline ObjDownline = new classDownline(getActivity());
        ObjDownline.execute();
        return rootView;
    }

    /**
     * Blocking network call that is run from doInBackground. It sends UserID as the only request
     * property and expects the reply to be a string holding a JSON array.
     */
    public void DownlineList() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        SoapSerializationEnvelope envelope;
        PropertyInfo upro = new PropertyInfo();
        request.addProperty("UserID", UserID);
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The dotNet flag makes ksoap2 shape the request the way an ASP.NET service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(URL);
        try {
            transport.call(SOAP_ACTION, envelope);
            // The cast assumes a simple string result; any other reply type throws
            // ClassCastException, which the catch below handles like a network or JSON failure.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(response.toString());
        } catch (Exception e) {
            // Left null so onPostExecute reaches its NullPointerException handler instead of
            // building rows.
            jsonData = null;
            e.printStackTrace();
        }
    }

    private class classDownline extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public classDownline(Context context) {
            _context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Fetch the payment history from the web service.
            DownlineList();
            // The return value is unused; onPostExecute reads jsonData instead.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the UI thread after the request has finished; when the detector reports
            // false, the method returns before building or binding any rows.
            ConnectionDetector cd = new ConnectionDetector(getActivity());/// To check Internet Connection
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                // New lists on each run keep rows from an earlier load from being appended again.
                mylist = new ArrayList<HashMap<String, String>>();
                mylist_title= new ArrayList<HashMap<String, String>>();
                map1 = new HashMap<String, String>();
                map1.put("userid", "Pin No.");
                map1.put("name", " User ID");
                map1.put("city", " Name");
                mylist_title.add(map1);
                // If the service call failed, jsonData is null, and length() then throws the
                // NullPointerException caught at the end, which shows the failure.
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        /****** Get Object for each JSON node.***********/
                        JSONObject jsonChildNode = jsonData.getJSONObject(i);
                        /******* Fetch node values **********/
                        map2 = new HashMap<String, String>();
                        map2.put("status", jsonChildNode.getString("Status"));

                        // Amount is parsed as a double and printed with exactly two decimals, e.g.
                        // "7.5" becomes "7.50" and "1500" becomes "1500.00"; a non-numeric value
                        // throws NumberFormatException and skips the record.
                        Double amt = Double.valueOf(jsonChildNode.getString("Amount").toString());
                        DecimalFormat format = new DecimalFormat("0.00");
                        String amount_string = format.format(amt);
                        map2.put("amount", amount_string);

                        // Create a Calendar to get the day, month and year
                        Calendar cal_joiningdate = Calendar.getInstance();
                        // TransDate arrives as "/Date(<millis>)/"; stripping the wrapper leaves
                        // epoch milliseconds, e.g. "/Date(1500000000000)/" becomes 1500000000000.
                        // A value with a timezone suffix such as "+0530" makes Long.valueOf
                        // throw NumberFormatException, which skips the record like a
                        // JSONException.
                        cal_joiningdate.setTimeInMillis(
                                Long.valueOf(jsonChildNode.getString("TransDate").toString().replace("/Date(", "").replace(")/", ""))
                        );
                        // Builds day/month/year in the device's default timezone. MONTH is
                        // zero-based, so 1 is added: July gives 6 + 1, printed as "07".
                        DecimalFormat format1 = new DecimalFormat("00");
                        String dateofjoining = format1.format(cal_joiningdate.get(Calendar.DATE))
                                + "/" + format1.format(cal_joiningdate.get(Calendar.MONTH) + 1)
                                + "/" + cal_joiningdate.get(Calendar.YEAR);
                        map2.put("transdate", dateofjoining);

                        // A record is added only when all three fields parse, so one bad field
                        // drops the whole row rather than showing a partial one.
                        mylist.add(map2);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Keys and view IDs pair by position: transdate goes to R.id.name, status to
                    // R.id.lblCity and amount to R.id.lblUserID.
                    adapter = new SimpleAdapter(_context, mylist, R.layout.impspaymenthistorylist, new String[]{"transdate","status","amount"}, new int[]{R.id.name,R.id.lblCity,R.id.lblUserID});
                    listDetails.setAdapter(adapter);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } catch (NullPointerException nullException) {
                GlobalClass.showAlertDialog2(getActivity(), "IMPS Payment History",
                        "Error while loading the payment history. Please try again.", false);
                Log.e("Null Pointer Exception", nullException.getMessage());
            }

        }
    }

}
