/*
 * Lets the user type a quantity and, on tapping the upload image, asks a SOAP web service for a
 * payment URL. The URL is then handed to the host activity. The click starts an AsyncTask whose
 * background step, getActivateUrl, stores the service's text reply in the static PaymentUrl.
 * onPostExecute then closes the progress dialog, checks connectivity and passes PaymentUrl to
 * LoadPaymentFragment on the activity. The user ID reaches the request only through the static
 * field that newInstance sets, so newInstance must run before the request.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class purchasepin extends Fragment {

    private ImageView btnUploadToServer;
    private EditText txtAcNo;
    private final String SOAP_ACTION_URL = "http://tempuri.org/PurchasePinUrl";
    private final String METHOD_SPNAME_URL = "PurchasePinUrl";
    private final String NAMESPACE = "http://tempuri.org/";
    private final String URL = "https://api.members-host.example/membersapi.asmx?WSDL";
    /**
     * Static, so it is shared by every instance and holds whatever the most recent newInstance
     * call passed.
     */
    private static String UserID;
    /**
     * Written by getActivateUrl on the background thread and read in onPostExecute on the main
     * thread; being static, it is not tied to one fragment instance.
     */
    private static String PaymentUrl;

    /**
     * The returned fragment carries no arguments Bundle; the user ID travels only through the
     * static UserID.
     */
    public static purchasepin newInstance(String userid) {
        purchasepin fragment = new purchasepin();
        UserID = userid;
        return fragment;
    }

    TextView lblMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_purchasepin, container, false);

        txtAcNo = (EditText) rootView.findViewById(R.id.txtAcNo);
        btnUploadToServer = (ImageView) rootView.findViewById(R.id.btn_upload);

        // Upload button click listener
        btnUploadToServer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Each tap starts a new task, so the blocking SOAP call never runs on the main
                // thread.
                new AsyncActivateURL(getActivity()).execute();
            }
        });
        return rootView;
    }

    /**
     * Builds a PurchasePinUrl request with UserID, the typed quantity and a fixed PlanID of "9",
     * and posts it as SOAP 1.1. The reply's text is stored in PaymentUrl. A failure is only
     * printed, so PaymentUrl keeps its earlier value, which is null if it was never set.
     */
    public void getActivateUrl() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPNAME_URL);
        PropertyInfo pi;
        pi = new PropertyInfo();
        request.addProperty("UserID", UserID);
        // The quantity is sent as the field's text, exactly as typed.
        request.addProperty("Qty", txtAcNo.getText().toString());
        request.addProperty("PlanID", "9");
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the body in the form an ASP.NET .asmx service expects.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION_URL, soapEnvelope);
            // The response is cast to SoapPrimitive, so a complex reply throws here and lands in
            // the catch below.
            SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();
            Log.e("Payment Url", result.toString());
            PaymentUrl = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AsyncActivateURL extends AsyncTask<String, Void, String> {

        private Context _context;
        ProgressDialog pd;

        public AsyncActivateURL(Context context) {
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built on the context passed to the constructor and is closed
            // first thing in onPostExecute.
            pd = new ProgressDialog(_context);
            pd.show();

        }

        @Override
        protected String doInBackground(final String... args) {
            // The result travels through PaymentUrl rather than the return value, so null is
            // returned and onPostExecute ignores its argument.
            getActivateUrl();
            return null;
        }

        @Override
        protected void onPostExecute(final String success1) {
            super.onPostExecute(success1);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // get Internet status
            ConnectionDetector cd = new ConnectionDetector(getActivity());

            // Check for internet connection
            if (!cd.isConnectingToInternet()) {
                // Internet Connection is not present
                GlobalClass.showAlertDialog2(getActivity(), "No Internet Connection",
                        "You don't have internet connection.", false);
                return;
            }
            // The activity is cast to HomePage2. Only a NullPointerException is caught and logged,
            // for example when getActivity returns null because the fragment has been detached.
            try {
                ((HomePage2) getActivity()).LoadPaymentFragment(PaymentUrl);
            } catch (NullPointerException e) {
                Log.e("Null Pointer Exception", e.getMessage());
            }
        }

    }

}
