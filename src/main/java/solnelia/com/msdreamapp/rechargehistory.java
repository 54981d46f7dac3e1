/*
 * Loads a member's recharge history from a SOAP service each time the view is created and shows it
 * as a list. onCreateView starts an AsyncTask whose background step, DownlineList, stores the
 * parsed reply in the static jsonData. onPostExecute then checks connectivity and turns each array
 * element into a row map holding the subscriber number, the status, a two-decimal amount and a
 * dd/MM/yyyy date. The rows are bound to the ListView through a SimpleAdapter. A row that fails to
 * parse is skipped on its own, while a missing array raises an error alert.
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

public class rechargehistory extends Fragment {

    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-host.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/UserRechargeHistory";
    private final String METHOD_SPNAME = "UserRechargeHistory";
    /**
     * jsonData is static; a failed call clears it, so no previous response is shown.
     */
    private static JSONArray jsonData;
    /**
     * Static, so every instance uses the ID from the latest newInstance call.
     */
    private static String UserID;
    ArrayList<HashMap<String, String>> mylist;
    ArrayList<HashMap<String, String>> mylist_title;
    HashMap<String, String> map1,map2;
    ListAdapter adapter,adapter_title;

    ListView listDetails;
    /**
     * The fragment gets no arguments Bundle; the user ID is passed only through the static UserID.
     */
    public static rechargehistory newInstance(String userid) {
        rechargehistory fragment = new rechargehistory();
        UserID=userid;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rechargehistory, container, false);
        listDetails = (ListView) rootView.findViewById(R.id.listDetails);
        // The fetch is restarted whenever the view is recreated, so coming back to this screen
        // reloads the list.
        new classDownline(getActivity()).execute();
        return rootView;
    }

    /**
     * Sends only UserID to UserRechargeHistory and expects the reply text to be a JSON array.
     */
    public void DownlineList() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo pi;
        pi = new PropertyInfo();
        request.addProperty("UserID", UserID);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        // A new transport is created for each call; nothing is reused between runs.
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
            // The response string is expected to be a JSON array; anything else throws and clears
            // jsonData.
            jsonData = new JSONArray(result.toString());
        } catch (Exception e) {
            jsonData = null;
            e.printStackTrace();
        }
    }

    private class classDownline extends AsyncTask<String, Void, String> {

        private Context _context;
        ProgressDialog pd;

        public classDownline(Context context) {
            this._context = context;
        }

        @Override
        protected String doInBackground(final String... args) {
            // Only the network call runs here; the rows are built in onPostExecute because that
            // code sets the ListView's adapter, which must happen on the main thread.
            DownlineList();
            return null;
        }

        @Override
        protected void onPostExecute(final String success1) {
            super.onPostExecute(success1);

            // get Internet status
            ConnectionDetector cd = new ConnectionDetector(getActivity());

            // Check for internet connection
            if (!cd.isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            // A null jsonData (the call failed) throws inside the loop condition and ends up in
            // the outer catch, which shows the failure.
            try {
                // Fresh lists on every run, so a reload replaces the rows instead of appending to
                // them.
                mylist = new ArrayList<HashMap<String, String>>();
                mylist_title = new ArrayList<HashMap<String, String>>();
                map1 = new HashMap<String, String>();
                map1.put("userid", "Pin No.");
                map1.put("name", " User ID");
                map1.put("city", " Name");
                mylist_title.add(map1);
                JSONObject json_data;

                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        // Each element must be an object with SubscriberNo, Status, Amount and
                        // TransDate; a missing key throws JSONException and drops only that row.
                        json_data = jsonData.getJSONObject(i);
                        map2 = new HashMap<String, String>();
                        map2.put("mobile", json_data.getString("SubscriberNo"));
                        map2.put("status", json_data.getString("Status"));
                        // A non-numeric Amount throws NumberFormatException, which skips the row
                        // like a JSONException.
                        Double dAmount = Double.valueOf(json_data.getString("Amount").toString());
                        // Always two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
                        String strAmount = new DecimalFormat("0.00").format(dAmount);
                        map2.put("amount", strAmount);
                        String strTransDate=json_data.getString("TransDate").toString();
                        // Strips the .NET JSON date wrapper, e.g. "/Date(1500000000000)/" becomes
                        // "1500000000000"; an offset suffix such as "+0530" makes Long.valueOf
                        // fail and the row is skipped.
                        strTransDate=strTransDate.replace("/Date(", "").replace(")/", "");
                        Calendar calendar = Calendar.getInstance();
                        // The milliseconds are read in the device's default time zone, so the day
                        // shown follows the phone's zone.
                        calendar.setTimeInMillis(Long.valueOf(strTransDate));
                        // Day and month are padded to two digits, and Calendar.MONTH counts from
                        // zero, hence the +1. For example, day 5 with MONTH 0 gives "05/01/"
                        // followed by the four-digit year.
                        strTransDate= new DecimalFormat("00").format(calendar.get(Calendar.DAY_OF_MONTH))+"/"+new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.YEAR);
                        map2.put("transdate", strTransDate);
                        // A row is added only after every field has parsed, so partial rows never
                        // reach the list.
                        mylist.add(map2);

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The keys bind in order to the row views: mobile to name, status to lblCity,
                    // amount to lblUserID and transdate to lblDOJ. An empty mylist still installs
                    // an adapter, which shows an empty list.
                    adapter = new SimpleAdapter(
                            _context, mylist, R.layout.rechargehistorylist, new String[]{
                            "mobile", "status",
                            "amount","transdate"}, new int[]{
                            R.id.name, R.id.lblCity, R.id.lblUserID,R.id.lblDOJ});
                    listDetails.setAdapter(adapter);
                } catch (Exception e) {
                    // Adapter errors are only printed; the ListView keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                // Reached when jsonData is null because DownlineList failed, or for any other
                // NullPointerException in the row building above.
                GlobalClass.showAlertDialog2(getActivity(), "Recharge History",
                        "Error while loading the recharge history. Please try again.", false);
                Log.e("Null Pointer Exception", e.getMessage());
            }
        }
    }

}
