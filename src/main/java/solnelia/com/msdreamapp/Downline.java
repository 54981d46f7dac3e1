/*
 * Fetches the member's team from a SOAP service and shows it as a tappable list. onCreateView
 * wires the row click and starts classDownline, whose doInBackground runs DownlineList on a worker
 * thread; that call leaves the parsed JSON array in the static jsonData, and onPostExecute on the
 * UI thread turns each element into a row map for a SimpleAdapter. The member id comes from the
 * static UserID that newInstance sets, so newInstance has to run before the view is created.
 * Tapping a row reads the id back out of its lblUserID label and hands it to showUserDetail.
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
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * Fragment that lists the member's whole team; tapping a row shows that member's summary.
 */
public class Downline extends Fragment {

    /**
     * Static, so one value is shared by every Downline; DownlineList sends it as the UserName
     * property.
     */
    private static String UserID;
    /**
     * Written on the worker thread by DownlineList and read on the UI thread in onPostExecute;
     * null until a response has been parsed.
     */
    private static JSONArray jsonData;

    /**
     * NAMESPACE and METHOD_SPNAME name the operation in the request body, and SOAP_ACTION is sent
     * as the SOAPAction header; all three have to match the service.
     */
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api3.members-portal.example/membersapi.asmx?WSDL";
    private final String SOAP_ACTION = "http://tempuri.org/GetDownline";
    private final String METHOD_SPNAME = "GetDownline";

    ListView listDetails;
    ListAdapter adapter;
    ArrayList<HashMap<String, String>> mylist;
    HashMap<String, String> map1;

    public static Downline newInstance(String userID) {
        Downline fragment = new Downline();
        UserID = userID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View FragView = inflater.inflate(R.layout.listview, container, false);

        listDetails = (ListView) FragView.findViewById(R.id.lstView);
        listDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id from the tapped row's own label, which SimpleAdapter filled from
                // the "userid" key, so this relies on that key staying mapped to lblUserID.
                TextView userID = (TextView) view.findViewById(R.id.lblUserID);
                new showUserDetail(getActivity(), userID.getText().toString()).execute();
            }
        });

        new classDownline(getActivity()).execute();

        return FragView;
    }

    public void DownlineList() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME);
        request.addProperty("UserName", UserID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet makes ksoap2 qualify the parameters with the method namespace, as .NET services
        // expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The service answers with one primitive whose text is a JSON array; a failed call, a
            // failed cast or text that is not an array lands in the catch and leaves jsonData
            // unchanged.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(response.toString());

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

        @Override
        protected String doInBackground(String... params) {
            DownlineList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setTitle("Processing");
            pd.setMessage("Please wait...");
            // Cancelling only closes the dialog; the task keeps running and still fills the list.
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Connectivity is checked after the call, so with no network the request has already
            // failed in the background and only the alert appears.
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            if (!cd.isConnectingToInternet()) {
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            try {
                mylist = new ArrayList<HashMap<String, String>>();
                // If no array was ever parsed, jsonData is null and this throws; the outer catch
                // logs it and the list gets no adapter.
                for (int i = 0; i < jsonData.length(); i++) {
                    // The inner catch drops only the element that lacks a field; for example three
                    // elements with the second missing City give two rows.
                    try {
                        JSONObject json_data = jsonData.getJSONObject(i);
                        map1 = new HashMap<String, String>();
                        map1.put("userid", json_data.getString("UserID"));
                        map1.put("name", json_data.getString("Name"));
                        map1.put("city", json_data.getString("City"));
                        mylist.add(map1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The from keys and to ids pair by position: userid to lblUserID, name to name,
                // city to lblCity.
                adapter = new SimpleAdapter(_context, mylist, R.layout.downmemberlist,
                        new String[]{"userid", "name", "city"},
                        new int[]{R.id.lblUserID, R.id.name, R.id.lblCity});
                listDetails.setAdapter(adapter);
            } catch (NullPointerException np) {
                Log.e("Null Pointer Exception", String.valueOf(np.getMessage()));
            }
        }
    }
}
