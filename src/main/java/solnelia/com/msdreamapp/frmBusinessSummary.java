/*
 * Shows a member's business summary, one row per payout period. onCreateView starts a background
 * task that calls the UserBusinessSummary SOAP operation for the stored user name, logs the raw
 * reply and parses it as a JSON array into a static field. On the UI thread, onPostExecute formats
 * each record's amounts and binds the rows to the list through a SimpleAdapter. newInstance must
 * run first, as it is the only place the user name is set.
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class frmBusinessSummary extends Fragment {

    /**
     * Static, so it is shared by every instance; the last newInstance call decides which user is
     * queried.
     */
    private static String UserID;
    /**
     * Set by DownlineList on the worker thread and read by onPostExecute; null after any failed
     * call.
     */
    private static JSONArray jsonData = null;

    //Business Summary
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/UserBusinessSummary";
    private final String METHOD_SPNAME="UserBusinessSummary";

    ListAdapter adapter;

    ArrayList<HashMap<String, String>> mylist;
    HashMap<String, String> map2;

    //Declaration
    ListView listDetails;

    public frmBusinessSummary() {
        // Required empty public constructor
    }

    public static frmBusinessSummary newInstance(String userID) {
        frmBusinessSummary fragment = new frmBusinessSummary();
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
        View FragView=inflater.inflate(R.layout.fragment_frm_business_summary, container, false);
        listDetails=(ListView)FragView.findViewById(R.id.listDetails);


        new classDownline(getActivity()).execute();

        return FragView;
    }

    /**
     * Runs on the worker thread; sends UserName, logs the raw reply text, then parses it as a JSON
     * array.
     */
    public void DownlineList(){
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        request.addProperty("UserName", UserID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            Log.e("Responose", response.toString());
            jsonData =new JSONArray(response.toString());


        } catch (Exception e) {
            // Cleared on any failure so onPostExecute finds no data rather than an earlier result.
            jsonData = null;
            e.printStackTrace();
        }
    }

    /**
     * Fetches the summary in the background and fills the list; it has no onPreExecute, so no
     * progress dialog is shown.
     */
    private class classDownline extends AsyncTask<String, Void, String> {
        /**
         * Progress Dialog Box
         */
        ProgressDialog pd;
        /**
         * Variable for Context or Activity
         */
        private Context _context;

        public classDownline(Context context) {

            _context = context;
        }

        /**
         * Background Code
         */
        @Override
        protected String doInBackground(String... params) {
            DownlineList();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops if the fragment has been detached, since the later steps need the activity.
            if (getActivity() == null) return;

            ConnectionDetector conn = new ConnectionDetector(
                    getActivity());
            if (conn.isConnectingToInternet() == false) {

                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            } else {

                mylist=new ArrayList<HashMap<String,String>>();

                try {
                    // A null jsonData makes length() throw NullPointerException, handled by the
                    // second catch with an error alert. A missing key or non-numeric amount ends
                    // the whole loop, keeping only the rows built before it.
                    for (int i=0; i < jsonData.length(); i++){

                        JSONObject jsonobj = jsonData.getJSONObject(i);
                        map2 = new HashMap<String, String>();
                        // Each amount string is parsed to a double and shown with two decimals,
                        // e.g. "250" becomes "250.00".
                        map2.put("binaryamt", new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("BinaryAmount"))));
                        map2.put("directamt",  new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("DirectAmount"))));
                        map2.put("leadershipamt",  new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("LeaderShipAmount"))));
                        map2.put("bvamount",  new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("BVAmount"))));
                        // Stored under salaryincome but shown in the view with id salaryamount.
                        map2.put("salaryincome",  new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("SalaryAmount"))));
                        // Tax and service charges stay in separate columns here, each formatted on
                        // its own.
                        map2.put("tds", new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("tdsAmt"))));
                        map2.put("service", new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("ServicesAmt"))));
                        map2.put("total", new DecimalFormat("0.00").format(Double.valueOf(jsonobj.getString("Total"))));
                        // The period text is shown as received, in the view with id name.
                        map2.put("transdate",jsonobj.getString("Payoutduration"));
                        mylist.add(map2);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    Log.e("Null Pointer Exception",e.getMessage());
                    GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
                }

                try{
                    // Runs even after a parse failure, so the list shows whatever rows were built,
                    // possibly none; the nine keys and nine view ids pair by position.
                    adapter = new SimpleAdapter(_context, mylist, R.layout.userpayoutsummary,
                            new String[] {"binaryamt","directamt","leadershipamt","bvamount","salaryincome","tds","service","total","transdate"
                            }, new int[] {R.id.binaryamt,R.id.directamt,R.id.leadershipamt,R.id.bvamount,R.id.salaryamount,R.id.tds,R.id.service,R.id.total,R.id.name});

                    listDetails.setAdapter(adapter);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
