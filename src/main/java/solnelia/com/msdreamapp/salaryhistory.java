/*
 * Fetches a member's salary payments from a SOAP service when the view is created and lists them.
 * onCreateView starts an AsyncTask whose background step, DownlineList, stores the parsed reply in
 * the static jsonData. onPostExecute then returns early if the fragment is detached, and checks
 * connectivity. It turns each array element into a row with remarks, two amounts and a paid-on
 * date, and binds the rows to the ListView. A bad row is skipped on its own, and a missing array
 * shows an error alert. The user ID comes from a static field set by newInstance.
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

public class salaryhistory extends Fragment {


    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-host.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/SalaryHistory";
    private final String METHOD_SPNAME = "SalaryHistory";
    private static JSONArray jsonData;
    /**
     * Static, so all instances share the ID from the most recent newInstance call.
     */
    private static String UserID;
    ArrayList<HashMap<String, String>> mylist;
    ArrayList<HashMap<String, String>> mylist_title;
    HashMap<String, String> map1,map2;
    ListAdapter adapter,adapter_title;
    ListView listDetails;

    /**
     * No arguments Bundle is set; the user ID is carried only by the static UserID.
     */
    public static salaryhistory newInstance(String userid) {
        salaryhistory fragment = new salaryhistory();
        UserID=userid;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public salaryhistory() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_salaryhistory, container, false);
        listDetails = (ListView) rootView.findViewById(R.id.listDetails);
        // Runs on every view creation, so the list is fetched again each time the screen is
        // rebuilt.
        new classDownline(getActivity()).execute();
        return rootView;
    }

    /**
     * Sends UserID to SalaryHistory and expects the reply text to be a JSON array of payment
     * objects.
     */
    public void DownlineList() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo pi;
        pi = new PropertyInfo();
        request.addProperty("UserID", UserID);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            // The response is cast to SoapPrimitive; any other response type throws and is caught
            // below.
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
            // A failed call or parse clears the static jsonData, so no earlier response is shown
            // again.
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
            // Only the blocking call runs off the main thread; the list work waits for
            // onPostExecute.
            DownlineList();
            return null;
        }

        @Override
        protected void onPostExecute(final String success1) {
            super.onPostExecute(success1);
            // Returns when the fragment is no longer attached, since the connection check and
            // alerts below need the activity.
            if (getActivity() == null) return;

            // get Internet status
            ConnectionDetector cd = new ConnectionDetector(getActivity());

            // Check for internet connection
            if (!cd.isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                // New lists each run, so a reload replaces earlier rows rather than adding to
                // them.
                mylist = new ArrayList<HashMap<String, String>>();
                mylist_title = new ArrayList<HashMap<String, String>>();
                map1 = new HashMap<String, String>();
                map1.put("userid", "Pin No.");
                map1.put("name", " User ID");
                map1.put("city", " Name");
                mylist_title.add(map1);
                JSONObject json_data;

                // If jsonData is null, this throws NullPointerException and the outer catch logs
                // it and shows the error.
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        json_data = jsonData.getJSONObject(i);
                        map2 = new HashMap<String, String>();
                        // The map keys are shared with the row layout binding. Remarks go under
                        // mobile, Amount under status and AAmount under amount, and the adapter
                        // below shows them in that order.
                        map2.put("mobile", json_data.getString("remarks"));
                        // A non-numeric Amount or AAmount throws NumberFormatException, which
                        // skips the row like a JSONException.
                        Double dAmount = Double.valueOf(json_data.getString("Amount"));
                        // Formatted to two decimals, so 1500 becomes "1500.00" and 7.5 becomes
                        // "7.50".
                        String strAmount = new DecimalFormat("0.00").format(dAmount);
                        map2.put("status", strAmount);
                        Double daAmount = Double.valueOf(json_data.getString("AAmount"));
                        String straAmount = new DecimalFormat("0.00").format(daAmount);
                        map2.put("amount", straAmount);
                        // The paid-on value must carry the server's date wrapper around a
                        // millisecond count.
                        String strTransDate=json_data.getString("paidon").toString();
                        // Removing the wrapper leaves only the digits; any extra text, such as a
                        // zone offset, makes Long.valueOf throw, and the row is skipped.
                        strTransDate=strTransDate.replace("/Date(", "").replace(")/","");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(Long.valueOf(strTransDate));
                        // Builds dd/MM/yyyy in the device's time zone, adding one because
                        // Calendar.MONTH starts at zero. For example, MONTH 11 prints as "12".
                        strTransDate= new DecimalFormat("00").format(calendar.get(Calendar.DAY_OF_MONTH))+"/"+new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.YEAR);
                        map2.put("transdate", strTransDate);
                        // A row is stored only once all of its fields have parsed.
                        mylist.add(map2);

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                try {
                        // The keys bind in order: mobile to name, status to lblCity, amount to
                        // lblUserID and transdate to lblDOJ, inside the salarypaymentlist row
                        // layout.
                        adapter = new SimpleAdapter(
                            _context, mylist, R.layout.salarypaymentlist, new String[]{
                            "mobile", "status","amount","transdate"}, new int[]{
                            R.id.name, R.id.lblCity, R.id.lblUserID,R.id.lblDOJ});
                    listDetails.setAdapter(adapter);
                } catch (Exception e) {
                    // Adapter failures are only printed, and the ListView is left as it was.
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.getMessage());
                GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
            }
        }
    }

}
