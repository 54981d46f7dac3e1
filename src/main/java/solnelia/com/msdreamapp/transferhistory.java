/*
 * Fetches a user's pin transfer history from a SOAP web service and shows it as a list.
 * newInstance stores the user ID, and onCreateView inflates the layout and starts an AsyncTask.
 * The task's background step calls DownlineList, which sends the request and parses the returned
 * string into a JSON array kept in a static field. onPostExecute then, on the UI thread, turns
 * each array entry into a map of display strings, formats the transfer date, and binds the maps to
 * the list view through a SimpleAdapter.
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

public class transferhistory extends Fragment {
    ListView listDetails;


    /**
     * Static, so it is shared by every instance; the most recent newInstance call decides which
     * user DownlineList queries.
     */
    private static String UserID;

    private static String ListType = "0";

    /**
     * Holds the last successfully parsed response; it stays null until a call succeeds and is read
     * on the UI thread after the background step finishes.
     */
    private static JSONArray jsonData;

    private static String FromDate = null, UptoDate = null, PageNo,
            PageNos, PageSize;

    private static String doj = null;

    private static int TotalRows = 0;

    ListAdapter adapter;
    ListAdapter adapter_title;
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-service.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/PinTransferHistory";
    private final String METHOD_SPNAME = "PinTransferHistory";
    HashMap<String, String> map1, map2;
    ArrayList<HashMap<String, String>> mylist, mylist_title;

    /**
     * Creates the fragment for the given user.
     *
     * @param param1 user ID whose pin transfer history is shown.
     * @return A new instance of fragment transferhistory.
     */
    public static transferhistory newInstance(String param1) {
        transferhistory fragment = new transferhistory();
        UserID = param1;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tranferredhistory,container,false);
        listDetails = (ListView)view.findViewById(R.id.listDetails);

        new classDownline(getActivity()).execute();
        return view;
    }

    public void DownlineList() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        PropertyInfo ui = new PropertyInfo();

        request.addProperty("UserID", UserID);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the style that .NET web services expect.
        soapEnvelope.dotNet = true;

        soapEnvelope.setOutputSoapObject(request);

        HttpTransportSE ht = new HttpTransportSE(URL);
        try {
            ht.call(SOAP_ACTION, soapEnvelope);
            // The service is expected to return a single string holding a JSON array; any
            // transport, cast or parse failure is printed and leaves jsonData as it was.
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
            String xmlResponse = result.toString();
            jsonData = new JSONArray(xmlResponse);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class classDownline extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        private Context _context;

        public classDownline(Context context) {
            this._context = context;
        }

        /**
         * Runs the network call off the UI thread; the result travels through the static jsonData
         * rather than through the return value.
         */
        protected String doInBackground(String... urls) {
            DownlineList();
            return null;
        }

        @Override
        protected void onPostExecute(String ressult) {

            super.onPostExecute(ressult);

            ConnectionDetector cd = new ConnectionDetector(getActivity());
            // If no connection is reported, an alert is shown and the list is left without a new
            // adapter.
            if (!cd.isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(),"No Internet Connection", "You don't have internet connection.",false);
                // stop executing code by return
                return;
            }
            try {
                mylist = new ArrayList<HashMap<String, String>>();
                mylist_title = new ArrayList<HashMap<String, String>>();
                map1 = new HashMap<String, String>();
                map1.put("userid", "Pin No.");
                map1.put("name", " User ID");
                map1.put("city", " Name");
                mylist_title.add(map1);
                // A null jsonData makes this throw a NullPointerException, which the outer catch
                // logs, leaving the list without an adapter.
                for (int i = 0; i < jsonData.length(); i++) {
                    try {

                        JSONObject jsonobj = jsonData.getJSONObject(i);

                        map2 = new HashMap<String, String>();

                        map2.put("userid",
                                jsonobj.getString("UserID"));
                        map2.put("name",
                                jsonobj.getString("Name"));
                        map2.put("pinno",
                                jsonobj.getString("PinNos"));





                        Calendar cal = Calendar.getInstance();
                        // The date arrives as text like "/Date(86400000)/"; stripping the wrapper
                        // leaves the millisecond count, which here is one day after the epoch.
                        long timeInMilis = Long.valueOf(jsonobj.getString("transdate").toString().replace("/Date(", "").replace(")/",""));

                        cal.setTimeInMillis(timeInMilis);



                        // Builds day/month/year with a two-digit day and month; Calendar.MONTH is
                        // zero-based, so one is added. With a UTC default time zone, 86400000
                        // gives "02/01/1970".
                        FromDate = new DecimalFormat("00").format(cal
                                .get(Calendar.DAY_OF_MONTH))
                                + "/"
                                + new DecimalFormat("00").format(cal
                                .get(Calendar.MONTH) + 1) + "/"
                                + cal.get(Calendar.YEAR);
                        map2.put("transdate", FromDate);

                        mylist.add(map2);



                    } catch (JSONException e) {
                        // A malformed entry or a missing key skips only that row; the rest of the
                        // array is still shown.
                        e.printStackTrace();
                    }
                }
                try {
                    // Each key maps by position to a view ID in the row layout: userid to
                    // lblUserID, name to lblCity, pinno to lblDOJ and transdate to name.
                    adapter = new SimpleAdapter(
                            _context, mylist, R.layout.transferpinlist, new String[]{"userid",
                            "name", "pinno", "transdate"}, new int[]{R.id.lblUserID, R.id.lblCity,
                            R.id.lblDOJ, R.id.name});
                            listDetails.setAdapter(adapter);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } catch (NullPointerException np) {
                Log.e("Null Pointer Exception", np.getMessage());
            }
        }
    }
}
