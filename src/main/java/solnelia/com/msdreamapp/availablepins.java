/*
 * Shows the pins available to a member in a list. onCreateView inflates the layout and starts a
 * background task, which calls the GetAvailablePins SOAP operation with the stored user name and
 * parses the reply text as a JSON array. The array sits in a static field that the task reads back
 * on the UI thread in onPostExecute, where each object becomes a row map bound to the list through
 * a SimpleAdapter. newInstance must run before the view is built, since it is the only place that
 * sets the user name the request sends.
 */
package solnelia.com.msdreamapp;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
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

public class availablepins extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment; the last newInstance call
     * decides which user every later request is sent for.
     */
    private static String UserID;
    /**
     * Written by AvailablePins on the background thread and read by onPostExecute on the UI
     * thread; null means no usable reply.
     */
    private static JSONArray jsonData = null;

    //Available Pins
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-portal.example/membersapi.asmx?WSDL";

    /**
     * SOAP action for the request; it names the same operation as METHOD_SPNAME6.
     */
    private final String SOAP_ACTION6 = "http://tempuri.org/GetAvailablePins";
    private final String METHOD_SPNAME6="GetAvailablePins";

    ListAdapter adapter_title;
    ListAdapter adapter;

    ArrayList<HashMap<String, String>> mylist_title;
    HashMap<String, String> map1;

    /**
     * Rows for the list, rebuilt from scratch on each completed fetch; each map holds the keys
     * userid, planname and status.
     */
    ArrayList<HashMap<String, String>> mylist;
    HashMap<String, String> map2;

    //Declaration
    ListView listDetails;

    public availablepins() {
        // Required empty public constructor
    }
    /**
     * Stores the user name in the static field rather than in the fragment's arguments, so every
     * instance reads the same value.
     */
    public static availablepins newInstance(String userID) {
        availablepins fragment = new availablepins();
        UserID = userID;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View FragView=inflater.inflate(R.layout.fragment_availablepins, container, false);

        listDetails=(ListView)FragView.findViewById(R.id.listDetails);

        // The network call runs in classAvailablePins so it stays off the UI thread; the list is
        // filled later in onPostExecute.
        new classAvailablePins(getActivity()).execute();

        return FragView;
    }

    /**
     * Runs on the background thread. Builds a SOAP 1.1 request with the single property UserName,
     * sends it, and parses the primitive reply text as a JSON array into jsonData.
     */
    public void AvailablePins(){
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME6);
        PropertyInfo pi = new PropertyInfo();

        request.addProperty("UserName", UserID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Sets ksoap2 to serialise the envelope the way a .NET ASMX service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        // Cleared before the call so a failed request leaves null rather than an earlier result.
        jsonData = null;
        try {
            androidHttpTransport.call(SOAP_ACTION6, envelope);
            // The cast expects the reply to be a single primitive value; if it is not, or the text
            // is not a JSON array, the exception is caught below and jsonData stays null.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            jsonData =new JSONArray(response.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, performs the SOAP fetch in the background, then fills the list on
     * the UI thread.
     */
    private class classAvailablePins extends AsyncTask<String, Void, String> {
        /**
         * Progress Dialog Box
         */
        ProgressDialog pd;
        /**
         * Variable for Context or Activity
         */
        private Context _context;

        public classAvailablePins(Context context) {

            _context = context;
        }

        /**
         * Background Code
         */
        @Override
        protected String doInBackground(String... params) {
            AvailablePins();

            return null;
        }

        @Override
        protected void onPreExecute() {
            /**
             * Show Progress Dialog Box
             */
            super.onPreExecute();
            // Cancelable, so the user can close the dialog with Back while the request keeps
            // running.
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            /**
             *  Dismiss Progress Dialog Box
             */
            super.onPostExecute(result);
            // Stops if the fragment is no longer attached, since every later step needs the
            // activity.
            if (getActivity() == null) return;
            if (pd.isShowing()) {
                pd.dismiss();
            }

            ConnectionDetector conn = new ConnectionDetector(
                    getActivity());
            // Connectivity is checked only after the request has run, so an offline device still
            // attempts the call and then gets this alert instead of a list.
            if (conn.isConnectingToInternet() == false) {

                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {

                mylist=new ArrayList<HashMap<String,String>>();
                ArrayList<String> lstType = new ArrayList<String>();

                // jsonData stays null when the service call failed
                if(jsonData != null && jsonData.length()>0){

                    // Null or empty data leaves the list without an adapter. A row whose object
                    // lacks PinNo, PlanName or isPaid throws JSONException and is skipped, while
                    // later rows are still read, because the catch sits inside the loop.
                    for (int i=0; i < jsonData.length(); i++){

                        JSONObject jsonobj;
                        try {

                            jsonobj = jsonData.getJSONObject(i);

                            map2 = new HashMap<String, String>();
                            // The pin number is stored under the key userid, which the adapter
                            // shows in lblUserID.
                            map2.put("userid", jsonobj.getString("PinNo"));
                            map2.put("planname",jsonobj.getString("PlanName"));
                            map2.put("status", jsonobj.getString("isPaid"));

                            mylist.add(map2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    try{
                        // Keys and view ids pair by position: userid to lblUserID, planname to
                        // lblPlanName, status to lblPaidStatus.
                        adapter = new SimpleAdapter(_context, mylist, R.layout.availablepinslist,
                                new String[] {"userid","planname","status"
                                }, new int[] {R.id.lblUserID,R.id.lblPlanName,R.id.lblPaidStatus});

                        listDetails.setAdapter(adapter);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
