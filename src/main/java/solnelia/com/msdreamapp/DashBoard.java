/*
 * Loads and shows a member's account summary. onCreateView inflates the layout and starts
 * getDownlineStatus, which calls the GetDownlineStatus SOAP operation on a background thread,
 * stores the parsed JSON array in the static jsonData, and then fills the summary TextViews from
 * its first object. If that object says the member is not approved, the membership label becomes
 * clickable and starts AsyncActivateURL, which fetches a payment URL through a second SOAP call
 * and passes it to the HomePage2 activity. Both requests read the static UserID, so newInstance
 * must run before either task starts.
 */
package solnelia.com.msdreamapp;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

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
 * A simple {@link Fragment} subclass.
 * Use the {@link DashBoard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashBoard extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set only by newInstance and shared by every DashBoard instance; sent as the user parameter
     * of both SOAP requests.
     */
    private static String UserID;

    //variable declaration
    private static JSONArray jsonData;
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members.example/membersapi.asmx?WSDL";
    /**
     * SOAP action and method name of the downline status request; the action must match the method
     * for the service to dispatch it.
     */
    private final String SOAP_ACTION2 = "http://tempuri.org/GetDownlineStatus";
    private final String METHOD_CHECKBLANKSIDE = "GetDownlineStatus";

    /**
     * SOAP action and method name of the request that returns the activation payment URL.
     */
    private final String SOAP_ACTION_URL = "http://tempuri.org/ActivatePaymentUrl";
    private final String METHOD_SPNAME_URL = "ActivatePaymentUrl";
    /**
     * Result of getActivateUrl, or null when that call failed; AsyncActivateURL tests it for null
     * to choose between an alert and the payment screen.
     */
    private static String PaymentUrl;

    TextView txtTotalLeft;
    TextView txtTotalRight;
    TextView txtMonthLeft;
    TextView txtMonthRight;
    TextView txtCapping;


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public DashBoard() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for the given user.
     *
     * @param param1 User ID.
     * @return A new instance of fragment DashBoard.
     */
    public static DashBoard newInstance(String param1) {
        // The user ID goes into a static field rather than the fragment arguments, so every
        // DashBoard shares the most recently passed value.
        DashBoard fragment = new DashBoard();
        UserID=param1;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview=inflater.inflate(R.layout.account_summary, container, false);
        // Passes the freshly inflated view, because getView() still returns null until
        // onCreateView has returned.
        new getDownlineStatus(rootview).execute();

        return rootview;
    }

    /**
     * Call only after the view exists: getView() is null before then, and the task needs the view
     * for its progress dialog and lookups.
     */
    public void RefreshContent(){
        new getDownlineStatus(getView()).execute();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Interface to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Blocking network call, so it is run from doInBackground. The response is read as a single
     * string holding a JSON array; any exception, whether from the network, the cast or the JSON
     * parse, leaves jsonData null.
     */
    public void getUserDownlineStatus() {
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_CHECKBLANKSIDE);
        PropertyInfo prop = new PropertyInfo();
        Request.addProperty("UserName", UserID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the style that .NET ASMX services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);

        HttpTransportSE aht = new HttpTransportSE(URL);
        try {
            aht.call(SOAP_ACTION2, envelope);
            // The cast assumes a primitive reply; any other response type throws
            // ClassCastException, which the catch below handles.
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            jsonData = new JSONArray(result.toString());

        } catch (Exception e) {
            jsonData = null;
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as getUserDownlineStatus, but the parameter is named "UserID". The
     * returned text is stored unchanged as the payment URL, or null on failure.
     */
    public void getActivateUrl() {
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_SPNAME_URL);
        PropertyInfo prop = new PropertyInfo();
        Request.addProperty("UserID", UserID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);

        HttpTransportSE aht = new HttpTransportSE(URL);
        try {
            aht.call(SOAP_ACTION_URL, envelope);
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            Log.e("Payment Url", result.toString());
            PaymentUrl = result.toString();

        } catch (Exception e) {
            PaymentUrl = null;
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, fetches the payment URL off the UI thread, then either shows an
     * error or opens the payment fragment. The activity must be a HomePage2 for the final cast to
     * succeed.
     */
    private class AsyncActivateURL extends AsyncTask<String,Void,String>
    {
        private Context _context;
        ProgressDialog pd;

        public AsyncActivateURL(Context context){
            this._context = context;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            getActivateUrl();
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Stops here if the fragment is no longer attached, since both outcomes below need the
            // activity.
            if (getActivity() == null) return;

            if(pd.isShowing())
            {
                pd.dismiss();
            }

            // A null PaymentUrl means getActivateUrl failed.
            if (PaymentUrl == null)
                GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
            else
                ((HomePage2)(getActivity())).LoadPaymentFragment(PaymentUrl);

        }
    }
    private class getDownlineStatus extends AsyncTask<String, Void, String> {
        private Context _context;
        ProgressDialog pd;
        private View _view;

        /**
         * The view supplies the context for the progress dialog and is the root for every
         * findViewById call in onPostExecute.
         */
        public getDownlineStatus(View view){
            this._view = view;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pd = new ProgressDialog(_view.getContext());
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            getUserDownlineStatus();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            final TextView txtBonanzaLeft,txtBonanzaRight,txtCFLeft,txtCFRight,txtBalance,txtTotalGenerated,txtName;
            final TextView txtLBonanzaLeft,txtLBonanzaRight;
            final TextView txtIVLeft,txtIVRight,txtBIVLeft,txtBIVRight;
            final LinearLayout Lyp;

            if (getActivity() == null) return;

            if(pd.isShowing())
            {
                pd.dismiss();
            }

            // Connectivity is checked only after the request has finished, and only decides
            // whether the data is read or a no-connection alert is shown.
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {

                try{
                    JSONObject downlineStatus;

                    // Only the first element of the array is used. When the request failed,
                    // jsonData is null and this throws a NullPointerException, handled by the
                    // second catch.
                    downlineStatus = jsonData.getJSONObject(0);

                    txtTotalLeft = (TextView)_view.findViewById(R.id.txtDashTotalLeft);
                    txtTotalRight = (TextView)_view.findViewById(R.id.txtDashTotalRight);

                    txtMonthLeft = (TextView) _view.findViewById(R.id.txtDashMonthLeft);
                    txtMonthRight = (TextView) _view.findViewById(R.id.txtDashMonthRight);
                    txtCapping = (TextView)_view.findViewById(R.id.membershiptype);

                    txtName = (TextView)_view.findViewById(R.id.Name_borrower1);
                    txtCFLeft = (TextView)_view.findViewById(R.id.txtDashCFLeft);
                    txtCFRight = (TextView)_view.findViewById(R.id.txtDashCFRight);



                    txtTotalGenerated = (TextView)_view.findViewById(R.id.txtDashTotalGenerated);
                    txtBalance = (TextView)_view.findViewById(R.id.txtDashBalance);

                    txtBonanzaLeft = (TextView)_view.findViewById(R.id.txtDashBonanzaLeft);
                    txtBonanzaRight = (TextView)_view.findViewById(R.id.txtDashBonanzaRight);

                    txtLBonanzaLeft = (TextView)_view.findViewById(R.id.txtDashLBonanzaLeft);
                    txtLBonanzaRight = (TextView)_view.findViewById(R.id.txtDashLBonanzaRight);

                    txtIVLeft  = (TextView)_view.findViewById(R.id.txtIVLeft);
                    txtIVRight = (TextView)_view.findViewById(R.id.txtIVRight);
                    txtBIVLeft = (TextView)_view.findViewById(R.id.txtBIVLeft);
                    txtBIVRight = (TextView)_view.findViewById(R.id.txtBIVRight);

                    // getString throws JSONException for a missing key, which skips every
                    // remaining assignment in this block.
                    txtTotalLeft.setText(downlineStatus.getString("Left"));
                    txtTotalRight.setText(downlineStatus.getString("Right"));
                    txtMonthLeft.setText(downlineStatus.getString("LeftOffer"));
                    txtMonthRight.setText(downlineStatus.getString("RightOffer"));

                    txtBonanzaLeft.setText(downlineStatus.getString("LeftOffer1"));
                    txtBonanzaRight.setText( downlineStatus.getString("RightOffer1"));

                    txtLBonanzaLeft.setText(downlineStatus.getString("LBL"));
                    txtLBonanzaRight.setText(downlineStatus.getString("LBR"));

                    txtCFLeft.setText(downlineStatus.getString("LeftCount"));
                    txtCFRight.setText(downlineStatus.getString("RightCount"));

                    txtIVLeft.setText(downlineStatus.getString("LIV"));
                    txtIVRight.setText(downlineStatus.getString("RIV"));

                    txtBIVLeft.setText(downlineStatus.getString("BLIV"));
                    txtBIVRight.setText(downlineStatus.getString("BRIV"));

                    // The totals are parsed as doubles and shown with exactly two decimals, so
                    // "1234.5" becomes "1234.50". Non-numeric text throws NumberFormatException,
                    // which is only logged.
                    txtTotalGenerated.setText(new DecimalFormat("0.00").format(Double.valueOf(downlineStatus.getString("TotalGen").toString())));
                    txtBalance.setText(new DecimalFormat("0.00").format(Double.valueOf(downlineStatus.getString("TotalPaid").toString())));

                    Lyp = (LinearLayout)getActivity().findViewById(R.id.ly_drw_pintransfer);

                    // The activation click handler is attached only on this branch; approved
                    // members get a plain label with no listener.
                    if(!downlineStatus.getBoolean("isApproved"))
                    {
                        txtCapping.setText("Inactive Member, Activate Now!!)");
                        txtCapping.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AsyncActivateURL(getActivity()).execute();
                            }
                        });
                    }
                    else {
                        // Compared with the literal text "null" because a JSON null read through
                        // getString comes back as that string. Either case then shows "Normal
                        // Member" instead.
                        if (downlineStatus.getString("Reco").equalsIgnoreCase("null")) {
                            txtCapping.setText("Normal Member");
                        } else {
                            txtCapping.setText(downlineStatus.getString("Reco").toString());
                        }
                    }
                    // Copies the name already shown in the activity's own tv_Name view rather than
                    // reading it from the response.
                    txtName.setText(((TextView) getActivity().findViewById(R.id.tv_Name)).getText().toString());
                } catch (JSONException | NumberFormatException e) {
                    Log.e("Dash board init", e.toString());
                }catch (NullPointerException e){
                    Log.e("Null Pointer Exception",e.getMessage());
                    GlobalClass.showAlertDialog2(getActivity(), "Error", "Error while getting data.", false);
                }

            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);

            }

        }
    }
}
