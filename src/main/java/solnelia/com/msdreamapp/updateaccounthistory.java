/*
 * Fetches a user's account entries from a SOAP web service and lists them on screen. newInstance
 * stores the user id in a static field, and onCreateView inflates the layout and starts
 * classDownline. Its background step calls DownlineList, which stores the parsed reply in the
 * static jsonData. onPostExecute then runs on the main thread, turns each JSON record into a map
 * of eight strings and binds the maps to the ListView through a SimpleAdapter. Both statics are
 * shared by every instance, so the latest newInstance call decides whose entries any instance
 * loads.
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

@SuppressWarnings("deprecation")
public class updateaccounthistory extends Fragment {

    ListView listDetails;
    ArrayList<HashMap<String,String>> mylist,mylist_title;
    HashMap<String,String> map1,map2;
    ListAdapter adapter,adapter_title;

    /**
     * Static, so it is not saved in the fragment's arguments and holds one value for all instances
     * at once.
     */
    private static String UserID;
    /**
     * Written on the background thread by DownlineList and read later in onPostExecute; AsyncTask
     * runs the two in that order, so the read sees the write. It is null after any call or parse
     * failure.
     */
    private static JSONArray jsonData;

    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.membersapp.example/membersapi.asmx?WSDL";
    /**
     * The SOAP action is the namespace followed by the method name, and a SOAP 1.1 service
     * dispatches on it, so a change to METHOD_SPNAME needs the same change here.
     */
    private final String SOAP_ACTION = "http://tempuri.org/GetAccountEntries";
    private final String METHOD_SPNAME = "GetAccountEntries";

    public updateaccounthistory() {
        // Required empty public constructor
    }
    /**
     * Returns a new fragment but puts the id in the static UserID rather than a Bundle, so a later
     * call overwrites it for every instance.
     */
    public static updateaccounthistory newInstance(String id) {
        updateaccounthistory fragment = new updateaccounthistory();
        UserID=id;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_updateaccounthistory, container, false);

        listDetails = (ListView)view.findViewById(R.id.listDetails);

        // Starts a fresh download each time the view is created; the network call has to stay off
        // the main thread, which is why it goes through the task.
        new classDownline(getActivity()).execute();
        return view;
    }

    /**
     * Must run off the main thread because HttpTransportSE does blocking network I/O. It sends one
     * UserID property and expects the reply to be a string holding a JSON array; any failure,
     * including a reply that is not an array, leaves jsonData null and is only logged.
     */
    public void DownlineList()
    {
        SoapObject request_DownLine = new SoapObject(NAMESPACE, METHOD_SPNAME);

        PropertyInfo pi_returnid = new PropertyInfo();
        request_DownLine.addProperty("UserID", UserID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Uses the serialization style that .NET ASMX services expect for their parameters.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request_DownLine);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);

        try {
            httpTransport.call(SOAP_ACTION, envelope);
            // The cast assumes a single primitive string result; a complex reply throws
            // ClassCastException and ends in the catch below.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            jsonData = new JSONArray(response.toString());
        } catch (Exception e) {
            jsonData = null;
            Log.e("Service Error", e.getMessage());
        }
    }

    private class classDownline extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;

        public classDownline(Context ctx ) {
            _context = ctx;
        }

        @Override
        protected String doInBackground(String... params)
        {
            DownlineList();
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request ran, and without an activity
            // there is nowhere to show dialogs or the list.
            if (getActivity() == null) return;

            // Connectivity is checked only after the request has finished, so with no network the
            // call has already failed and jsonData is null; this branch only picks which message
            // to show.
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();

            if (!isInternetPresent) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
            }
            else
            {
                try{
                    // A new list is made before parsing, so the adapter always gets a non-null
                    // list, even when it is empty because the first record failed.
                    mylist = new ArrayList<HashMap<String,String>>();
                    // If jsonData is null, this throws NullPointerException, which is caught below
                    // to show an error. Example: with three records where the second lacks PAN,
                    // getString throws JSONException at the second record, the list keeps one row,
                    // and no dialog appears.
                    for(int i=0;i<jsonData.length();++i)
                    {
                        JSONObject rec=jsonData.getJSONObject(i);

                        map2 = new HashMap<String, String>();
                        // getString throws JSONException for a missing key and turns non-string
                        // values such as numbers into text.
                        map2.put("userid",rec.getString("UserID"));
                        map2.put("name",rec.getString("Name"));
                        map2.put("acno",rec.getString("AcNo"));
                        map2.put("ifsc",rec.getString("IFSC"));
                        map2.put("pan",rec.getString("PAN"));
                        map2.put("status",rec.getString("StatusName"));
                        map2.put("creationdate",rec.getString("LoggedOn"));
                        map2.put("loggedby",rec.getString("LoggedBy"));
                        mylist.add(map2);
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException npe){
                    Log.e("Null Pointer Exception",npe.getMessage());
                    GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
                }

                try {
                    // The key array and the view-id array are paired by position, so userid fills
                    // R.id.userid and so on; both must keep the same order. This runs even after a
                    // parse failure and shows whatever rows were collected.
                    adapter = new SimpleAdapter(_context, mylist,R.layout.updateaccounthistorylist, new String[]
                            {
                                    "userid",
                                    "name",
                                    "acno",
                                    "ifsc",
                                    "pan",
                                    "status",
                                    "creationdate",
                                    "loggedby"
                            }, new int[]
                    {
                            R.id.userid,
                            R.id.name,
                            R.id.acno,
                            R.id.ifsc,
                            R.id.pan,
                            R.id.status,
                            R.id.creationdate,
                            R.id.loggedby
                    });

                    listDetails.setAdapter(adapter);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
